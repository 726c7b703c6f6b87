{"code":200,"data":{"feed_id":40003,"create_time":1765880000000,"share_url":"","share_content":""}}
