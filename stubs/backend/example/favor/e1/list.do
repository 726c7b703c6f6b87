{"code":200,"data":{"favors":[
 {"chatid":"f1","id":1,"userId":10001,"fromId":30001,"fromName":"小明","type":1,"voiceLength":1,"createdAt":1765870000000,"postflag":1},
 {"chatid":"f3","id":3,"userId":10001,"fromId":30001,"fromName":"小明","type":1,"voiceLength":3,"createdAt":1765870060000,"postflag":1}]}}
