{"code":200,"data":{"max_voice_number":3,"default_voice":{"voice_name":"原声","voice_url":""},"voices":[],
 "training_texts":{"training_id":0,"unfinished":0,"text_num":1,"next_text_id":1,"texts":[{"text_id":1,"content":"从前有一只小狐狸。","finish":0}]}}}
