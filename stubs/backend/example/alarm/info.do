{"code":200,"data":{"setting":[{"indexNum":0,"state":1,"time":420,"days":"1111100","repeat":1,"ring":12,"user_ids":["30001"]}]}}
