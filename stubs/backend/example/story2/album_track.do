{"code":200,"data":{"total":2,"cursor":0,
 "album":{"id":501,"title":"伊索寓言","intro":"经典寓言故事","tracks_count":2,"album_type":1,
  "cover_url_small":"http://127.0.0.1:58080/story2/cover.png","cover_url_middle":"http://127.0.0.1:58080/story2/cover.png","cover_url_large":"http://127.0.0.1:58080/story2/cover.png"},
 "tracks":[{"id":5101,"title":"狐狸和葡萄","duration":10,"cover_url_small":"http://127.0.0.1:58080/story2/cover.png","cover_url_middle":"http://127.0.0.1:58080/story2/cover.png","cover_url_large":"http://127.0.0.1:58080/story2/cover.png",
   "play_url_32":"http://127.0.0.1:58080/story2/story.wav","play_size_32":80044,"play_url_64":"http://127.0.0.1:58080/story2/story.wav","play_size_64":80044,"src":"http://127.0.0.1:58080/story2/story.wav"},
  {"id":5102,"title":"龟兔赛跑","duration":10,"cover_url_small":"http://127.0.0.1:58080/story2/cover.png","cover_url_middle":"http://127.0.0.1:58080/story2/cover.png","cover_url_large":"http://127.0.0.1:58080/story2/cover.png",
   "play_url_32":"http://127.0.0.1:58080/story2/story.wav","play_size_32":80044,"play_url_64":"http://127.0.0.1:58080/story2/story.wav","play_size_64":80044,"src":"http://127.0.0.1:58080/story2/story.wav"}]}}
