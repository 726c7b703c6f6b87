{"code":200,"data":{"url":"http://127.0.0.1:58080/photos/walk.mp4","next_index":-1}}
