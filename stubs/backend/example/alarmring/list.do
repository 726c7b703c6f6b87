{"code":200,"data":{"alarms":[{"id":12,"name":"晨铃","sys":1},{"id":13,"name":"鸟鸣","sys":1}]}}
