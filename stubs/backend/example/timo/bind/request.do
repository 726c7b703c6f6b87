{"code":200,"data":{"timo_online":1,"timo_expired":0,"timo_halted":0,"binded":0,"need_apply":0,"product_version":12,
 "continue":{"type":"bind","udid":"30002"}}}
