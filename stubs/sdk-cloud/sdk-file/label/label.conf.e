# light sizes: size.<lidSizeIndex>=<width in millimetres> (the pose comes in the same unit, which the app's
# WHQuicmoToARworld.quicmoRTToMat reads as millimetres)
size.0=100
size.1=200
size.2=600
