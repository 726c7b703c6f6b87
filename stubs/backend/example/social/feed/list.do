{"code":200,"data":{"photo_count":0,"feeds":[
 {"id":40002,"type":1,"feed_type":1,"desc":"今天去公园了","create_time":1765870000000,
  "user":{"user_id":10001,"name":"小明爸爸","role_name":"爸爸"}},
 {"id":40001,"type":1,"feed_type":1,"desc":"我学会画画了","create_time":1765860000000,
  "user":{"user_id":30001,"name":"小明"}}]}}
