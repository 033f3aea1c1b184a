[{"modelId":"1002","groupData":[{"name":"基本参数","data":[{"name":"厂商指导价","value":"31.88万"},{"name":"变速箱","value":"8挡手自一体"}]},
{"name":"发动机","data":[{"name":"排量(mL)","value":"1984"},{"name":"最大功率(kW)","value":"155"}]},{"name":"车身","data":[{"name":"车门数","value":"4"}]}]},
{"modelId":"1001","groupData":[{"name":"基本参数","data":[{"name":"厂商指导价","value":"27.28万"},{"name":"变速箱","value":"8挡手自一体"}]},
{"name":"发动机","data":[{"name":"排量(mL)","value":"1984"},{"name":"最大功率(kW)","value":"132"}]},{"name":"车身","data":[{"name":"车门数","value":"4"}]}]}]
