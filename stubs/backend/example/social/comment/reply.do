{"code":200,"data":{"comments":[{"id":50001,"create_time":1765880000000,
 "user":{"user_id":10001,"name":"小明爸爸","role_name":"爸爸"},"comment":"真开心"}]}}
