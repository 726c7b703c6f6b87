{"code":200,"data":{"ad_list":[]}}
