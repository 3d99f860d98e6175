# device config of the Robolectric device (Build.MODEL "robolectric"), for the lightIDSDK stand-in
iso=800
exposure=10000000
focus=0
width=640
height=480
focal=600
