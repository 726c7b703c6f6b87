{"code":200,"data":{"geos":[{"user_id":"30001","online":1,"binded":1,"address":"1 Example Road, Beijing",
 "geo":"ewLK738zjKalFT8q8evAty68v9hAOI2W48G/2UBYYE5Y6wK49aZb6wZadeetmiOPehAFYWth2zIH3U57CFmtRrtPOpQLZZwzHgsJcotOUz55oac+PeeD"}]}}
