{"code":200,"data":{"albums":[{"id":501,"title":"伊索寓言","intro":"经典寓言故事","tracks_count":2,"album_type":1,
  "cover_url_small":"http://127.0.0.1:58080/story2/cover.png","cover_url_middle":"http://127.0.0.1:58080/story2/cover.png","cover_url_large":"http://127.0.0.1:58080/story2/cover.png"},
 {"id":502,"title":"十万个为什么","intro":"科普故事","tracks_count":0,"album_type":1,
  "cover_url_small":"http://127.0.0.1:58080/story2/cover.png","cover_url_middle":"http://127.0.0.1:58080/story2/cover.png","cover_url_large":"http://127.0.0.1:58080/story2/cover.png"}]}}
