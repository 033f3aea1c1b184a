[{"modelId":"1001","groupData":[{"name":"基本参数","data":[{"code":"c1","name":"厂商指导价","value":"27.28万"},{"code":"c2","name":"变速箱","value":"8挡手自一体"}]},
{"name":"发动机","data":[{"code":"c3","name":"排量(mL)","value":"1984"},{"code":"c4","name":"最大功率(kW)","value":"132"}]}]}]
