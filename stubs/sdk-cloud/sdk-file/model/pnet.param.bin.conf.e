model pnet.param.bin (stand-in: the lightIDSDK stand-in needs no network weights)
