// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.ModelRenderable (not served by any
// registry): a model read from a glTF file (.glb or .gltf). The plain renderer draws nothing; the
// model keeps one material per mesh primitive (submesh), the bounds of its vertex positions and, when
// loaded as Filament glTF, a FilamentAsset with its animations.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import com.google.android.filament.gltfio.FilamentAsset;
import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private final Box bounds;
    final FilamentAsset asset;

    ModelRenderable(List<Material> materials, Box bounds, FilamentAsset asset) {
        super(materials);
        this.bounds = bounds;
        this.asset = asset;
    }

    @Override
    public Box getCollisionShape() {
        return bounds;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private Uri source;
        private boolean filamentGltf;

        public Builder setSource(Context context, Uri source) {
            this.context = context;
            this.source = source;
            return this;
        }

        public Builder setIsFilamentGltf(boolean isFilamentGltf) {
            this.filamentGltf = isFilamentGltf;
            return this;
        }

        /** Completes with the model, or exceptionally when the file cannot be read as glTF. */
        public CompletableFuture<ModelRenderable> build() {
            return Loader.onMainLooper(() -> load(readGltfJson(read())));
        }

        private byte[] read() throws Exception {
            String scheme = source.getScheme();
            try (InputStream in = scheme == null || scheme.equals("file")
                    ? new FileInputStream(source.getPath())
                    : context.getContentResolver().openInputStream(source)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            }
        }

        /** The JSON of a .gltf file, or of the first chunk of a binary .glb ("glTF" header, then a JSON chunk). */
        private static JSONObject readGltfJson(byte[] bytes) throws Exception {
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            if (bytes.length >= 20 && b.getInt(0) == 0x46546C67) {
                return new JSONObject(new String(bytes, 20, b.getInt(12), StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        }

        private ModelRenderable load(JSONObject gltf) throws Exception {
            JSONArray accessors = gltf.optJSONArray("accessors");
            JSONArray meshes = gltf.optJSONArray("meshes");
            List<Material> materials = new ArrayList<>();
            float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int m = 0; meshes != null && m < meshes.length(); m++) {
                JSONArray primitives = meshes.getJSONObject(m).getJSONArray("primitives");
                for (int p = 0; p < primitives.length(); p++) {
                    // Each submesh gets a new Material holding no parameters, unlike Sceneform,
                    // which gives each submesh a material made from the model's own glTF
                    // materials.
                    materials.add(new Material());
                    JSONObject attributes = primitives.getJSONObject(p).getJSONObject("attributes");
                    if (!attributes.has("POSITION")) continue;
                    JSONObject position = accessors.getJSONObject(attributes.getInt("POSITION"));
                    JSONArray min = position.getJSONArray("min"), max = position.getJSONArray("max");
                    for (int i = 0; i < 3; i++) {
                        lo[i] = Math.min(lo[i], (float) min.getDouble(i));
                        hi[i] = Math.max(hi[i], (float) max.getDouble(i));
                    }
                }
            }
            Box bounds = lo[0] > hi[0] ? new Box(Vector3.zero(), Vector3.zero())
                    : new Box(new Vector3(hi[0] - lo[0], hi[1] - lo[1], hi[2] - lo[2]),
                    new Vector3((hi[0] + lo[0]) / 2, (hi[1] + lo[1]) / 2, (hi[2] + lo[2]) / 2));
            // The asset here carries only each animation's length, whereas Sceneform takes it from
            // Filament's glTF loader with the model's full scene.
            return new ModelRenderable(materials, bounds, filamentGltf ? new FilamentAsset(durations(gltf, accessors)) : null);
        }

        /** Each animation's length in seconds: the latest keyframe time among its samplers' inputs. */
        private static float[] durations(JSONObject gltf, JSONArray accessors) throws Exception {
            JSONArray animations = gltf.optJSONArray("animations");
            float[] out = new float[animations == null ? 0 : animations.length()];
            for (int a = 0; a < out.length; a++) {
                JSONArray samplers = animations.getJSONObject(a).getJSONArray("samplers");
                for (int s = 0; s < samplers.length(); s++) {
                    JSONObject input = accessors.getJSONObject(samplers.getJSONObject(s).getInt("input"));
                    out[a] = Math.max(out[a], (float) input.getJSONArray("max").getDouble(0));
                }
            }
            return out;
        }
    }
}
