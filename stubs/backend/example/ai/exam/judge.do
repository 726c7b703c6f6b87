{"code":200,"message":"ok","data":[{"result":5,"flag":1,"content":"2+3=5","frame":["10,10","90,30"]},{"result":6,"flag":1,"content":"4+2=6","frame":["10,40","90,60"]}]}
