{"code":200,"data":{"token":"example-token","user_id":"10001"}}
