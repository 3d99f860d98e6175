model pnet.bin (stand-in: the lightIDSDK stand-in needs no network weights)
