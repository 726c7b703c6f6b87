{"code":200,"data":{"favors":[
 {"chatid":"f1","id":1,"userId":10001,"fromId":30001,"fromName":"小明","type":1,"favorUrl":"http://127.0.0.1:58080/favor/1.amr","voiceLength":1,"createdAt":1765870000000,"postflag":1},
 {"chatid":"f2","id":2,"userId":10001,"fromId":30001,"fromName":"小明","type":3,"favorUrl":"QLeXEklRH6X8u1EBi7VfWaDW","createdAt":1765870030000,"postflag":1},
 {"chatid":"f3","id":3,"userId":10001,"fromId":30001,"fromName":"小明","type":1,"favorUrl":"http://127.0.0.1:58080/favor/3.amr","voiceLength":3,"createdAt":1765870060000,"postflag":1}]}}
