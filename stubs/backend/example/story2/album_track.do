{"code":200,"data":{"total":2,"cursor":0,
 "album":{"id":501,"title":"伊索寓言","intro":"经典寓言故事","tracks_count":2,"album_type":1},
 "tracks":[{"id":5101,"title":"狐狸和葡萄","duration":10,"play_url_64":"http://127.0.0.1:58080/story2/fox.mp3","play_size_64":80000},
  {"id":5102,"title":"龟兔赛跑","duration":10,"play_url_64":"http://127.0.0.1:58080/story2/race.mp3","play_size_64":80000}]}}
