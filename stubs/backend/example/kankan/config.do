{"code":200,"data":{"kankan_config":[{"idx":0,"display_name":"热点","request_name":"热点"},{"idx":1,"display_name":"科学","request_name":"科学"}]}}
