{"code":200,"data":{"permission":"1","profile_completed":1,"timo_binded":1,"phone":"13800000000",
 "profile":{"user_id":"10001","name":"小明爸爸","gender":"1"},
 "families":[{"id":"20001","members":[
  {"user_id":"10001","name":"小明爸爸","role_name":"爸爸","gender":"1","role_type":2},
  {"user_id":"10002","name":"小明妈妈","role_name":"妈妈","gender":"2","role_type":2,"phone":"13900000002","permission":"2"},
  {"user_id":"30001","name":"小明","gender":"1","birthday":"2015-06-01","role_type":1,"binded":"1","product_version":12}]}]}}
