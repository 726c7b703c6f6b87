{"code":200,"data":{"chat":[{"chat_id":"20001","chattype":1,"name":"家庭群聊","role_name":"家庭群聊",
 "member":[{"userid":"10001","name":"小明爸爸","role_name":"爸爸","role_type":2},{"userid":"30001","name":"小明","role_name":"小明","role_type":1}]}]}}
