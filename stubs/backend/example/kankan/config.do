{"code":200,"data":{"kankan_config":[{"idx":0,"display_name":"推荐","request_name":"recommend"},
 {"idx":1,"display_name":"科学","request_name":"science"}]}}
