{"code":200,"data":{"habit":1}}
