# light sizes: size.<lidSizeIndex>=<width in metres>
size.0=0.10
size.1=0.20
size.2=0.60
