[
 {"pakageName": "com.raldero.cl.application.BrandPage", "label": "车型大全", "itemIcon": "res://plugin/brand.png", "itemBg": "#2E9BDA", "description": "品牌、车系、车型报价与参数", "position": 1, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.NearbyPage", "label": "周边服务", "itemIcon": "res://plugin/nearby.png", "itemBg": "#F39C12", "description": "附近的加油站、停车场、4S店", "position": 2, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.YaoHaoInquiryPage", "label": "摇号查询", "itemIcon": "res://plugin/yaohao.png", "itemBg": "#E74C3C", "description": "北京小客车摇号结果查询", "position": 3, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.IllegalQueriesPage", "label": "违章查询", "itemIcon": "res://plugin/illegal.png", "itemBg": "#8E44AD", "description": "交通违章记录查询", "position": 4, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.ContactDrivePage", "label": "代驾", "itemIcon": "res://plugin/drive.png", "itemBg": "#16A085", "description": "代驾服务电话", "position": 5, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.EmergencyPage", "label": "救援", "itemIcon": "res://plugin/emergency.png", "itemBg": "#C0392B", "description": "道路救援电话", "position": 6, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.KnowledgePage", "label": "汽车小百科", "itemIcon": "res://plugin/knowledge.png", "itemBg": "#27AE60", "description": "用车养车小知识", "position": 7, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.OilComputingPage", "label": "油耗计算", "itemIcon": "res://plugin/oil.png", "itemBg": "#D35400", "description": "记录加油，计算平均油耗", "position": 8, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.CarComputingPage", "label": "购车计算", "itemIcon": "res://plugin/car.png", "itemBg": "#2980B9", "description": "全款、贷款购车花费计算", "position": 9, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.ContrastStylePage", "label": "车型对比", "itemIcon": "res://plugin/contrast.png", "itemBg": "#7F8C8D", "description": "两款车型参数对比", "position": 10, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.BuyOffersPage", "label": "团购优惠", "itemIcon": "res://plugin/offers.png", "itemBg": "#E67E22", "description": "本地经销商优惠与团购", "position": 11, "state": "normal"},
 {"pakageName": "com.raldero.cl.application.MoreAppPage", "label": "更多功能", "itemIcon": "res://plugin/more.png", "itemBg": "#BDC3C7", "description": "已隐藏的功能", "position": 9999, "state": "normal"}
]
