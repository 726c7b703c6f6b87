{"code":200,"data":{"timos":[{"user_id":"30001","name":"小明","online":1,"charging":0,"status_power":4,
 "status_power_percent":80,"stoyscheme":1,"product_version":12,"phone":"13900000000","device_auth":["134283264"],"status_stamp":1765870000000}]}}
