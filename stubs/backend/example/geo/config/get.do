{"code":200,"data":{"mode":2,"geo_configs":[
 {"title":"高频定位","description":"每10分钟定位一次","value":1,"index":1},
 {"title":"普通定位","description":"每30分钟定位一次","value":2,"index":2},
 {"title":"省电定位","description":"每60分钟定位一次","value":3,"index":3}]}}
