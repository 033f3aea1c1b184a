[{"modelId":"1001","modelName":"35 TFSI 自动标准型","yearName":"2013","guidePrice":"27.28","guidePriceFor4S":"25.50-26.00","seriesName":"奥迪A4L","seriesId":"101"},
{"modelId":"1002","modelName":"40 TFSI 自动舒适型","yearName":"2013","guidePrice":"31.88","guidePriceFor4S":"30.00","seriesName":"奥迪A4L","seriesId":"101"},
{"modelId":"1003","modelName":"30 TFSI 手动舒适型","yearName":"2012","guidePrice":"26.50","guidePriceFor4S":"","seriesName":"奥迪A4L","seriesId":"101"}]
