#!/usr/bin/env bash
# Android side of the build, run by Maven in generate-sources:
# unpacks the AARs' classes and resources, stages src/main/java less build/excluded.txt,
# runs Debian's aapt for R and the resources file, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

# 1. AARs: classes into the class path, res kept for aapt
rm -rf "$T/aars"; mkdir -p "$T/aars" "$T/classes" "$T/test-classes"
unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar)
  unzip -qo "$1" -d "$T/aars/$name"
  [ ! -f "$T/aars/$name/classes.jar" ] || { unzip -qo "$T/aars/$name/classes.jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1; unzip -qo "$T/aars/$name/classes.jar" 'META-INF/*.kotlin_module' -d "$2" >/dev/null 2>&1 || true; }
  for j in "$T/aars/$name"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1; done
  # aapt v1 rejects a format on redefined android: attrs (constraintlayout)
  find "$T/aars/$name/res" -path '*/values*/*.xml' -exec sed -i -E 's/(<attr) format="[^"]*" (name="android:)/\1 \2/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} + 2>/dev/null || true
}
for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done

# 2. Sources: everything under src/main/java but the files that do not compile yet
rm -rf "$T/staged-java"; cp -r src/main/java "$T/staged-java"
{ grep -v '^\s*\(#\|$\)' build/excluded.txt || true; } | while read -r f; do rm -f "$T/staged-java/$f"; done

# 3. R classes and the resources file
res=(-S src/main/res)
pkgs=()
for d in "$T"/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.calmerel.sucailib com.calmerel.base com.liys.view)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# 4. Where Robolectric finds the resources
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.calmerel.sucailib
PROPS
