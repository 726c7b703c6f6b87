{"code":200}
