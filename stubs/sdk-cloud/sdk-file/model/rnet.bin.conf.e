model rnet.bin (stand-in: the lightIDSDK stand-in needs no network weights)
