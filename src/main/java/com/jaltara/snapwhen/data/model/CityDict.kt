/*
 * Holds a fixed, in-memory table of Chinese cities with their division codes and index letters,
 * plus two helpers that read item lists without changing them. LETTER_INDEX lists the index
 * headings, HOT_CITIES is a short pick of six entries, and CITY_DICT is the full table. All three
 * are read-only lists. groupCitiesByLetter sorts any item list into buckets by its letter field,
 * and searchCities narrows a list by a substring of the city name. A caller can filter first and
 * then group, or group the whole table. Neither helper reads the globals directly, because the
 * list to work on is passed in as an argument.
 */
package com.jaltara.snapwhen.data.model

// ========== 内置城市地址库 ==========
// 字段: 行政区划代码, cityName-中文城市名, letter-首字母

val LETTER_INDEX = listOf(
    "A","B","C","D","E","F","G","H","J","K","L","M",
    "N","P","Q","R","S","T","W","X","Y","Z"
)

/**
 * These six entries repeat rows that also appear in CITY_DICT, with the same code, name and
 * letter. They are built as separate objects, so they match the full table only by field values.
 * Grouping this list gives the keys B, G, S, H and W in that order, and S holds both 上海市 and 深圳市.
 */
val HOT_CITIES = listOf(
    CityDictItem("110100", "北京市", "B"),
    CityDictItem("440100", "广州市", "G"),
    CityDictItem("310100", "上海市", "S"),
    CityDictItem("440300", "深圳市", "S"),
    CityDictItem("330100", "杭州市", "H"),
    CityDictItem("420100", "武汉市", "W"))

/**
 * The A–Z header comments are only visual. Grouping reads each item's own letter field, and the
 * list is not strictly ordered by letter. Codes are not unique here: 429000, for example, sits on
 * several entries with different names. A lookup by code can therefore match more than one item,
 * and neither helper below removes repeats.
 */
val CITY_DICT = listOf(
    // A
    CityDictItem("340800", "安庆市", "A"),
    CityDictItem("410500", "安阳市", "A"),
    CityDictItem("210300", "鞍山市", "A"),
    CityDictItem("513200", "阿坝藏族羌族自治州", "A"),
    // B
    CityDictItem("110100", "北京市", "B"),
    CityDictItem("130600", "保定市", "B"),
    CityDictItem("150200", "包头市", "B"),
    CityDictItem("340300", "蚌埠市", "B"),
    CityDictItem("451000", "百色市", "B"),
    CityDictItem("510700", "绵阳市", "M"),
    CityDictItem("530500", "保山市", "B"),
    CityDictItem("620400", "白银市", "B"),
    CityDictItem("511900", "巴中市", "B"),
    // C
    CityDictItem("510100", "成都市", "C"),
    CityDictItem("500100", "重庆市", "C"),
    CityDictItem("430100", "长沙市", "C"),
    CityDictItem("220100", "长春市", "C"),
    CityDictItem("320400", "常州市", "C"),
    CityDictItem("341100", "滁州市", "C"),
    CityDictItem("130900", "沧州市", "C"),
    CityDictItem("411000", "昌吉回族自治州", "C"),
    // D
    CityDictItem("210200", "大连市", "D"),
    CityDictItem("441900", "东莞市", "D"),
    CityDictItem("510600", "德阳市", "D"),
    CityDictItem("532900", "大理白族自治州", "D"),
    CityDictItem("469000", "儋州市", "D"),
    CityDictItem("621100", "定西市", "D"),
    // F
    CityDictItem("350100", "福州市", "F"),
    CityDictItem("210400", "抚顺市", "F"),
    CityDictItem("361000", "抚州市", "F"),
    CityDictItem("440600", "佛山市", "F"),
    CityDictItem("511000", "内江市", "N"),
    // G
    CityDictItem("440100", "广州市", "G"),
    CityDictItem("510800", "广元市", "G"),
    CityDictItem("511600", "广安市", "G"),
    CityDictItem("450300", "桂林市", "G"),
    CityDictItem("520100", "贵阳市", "G"),
    CityDictItem("623000", "甘南藏族自治州", "G"),
    // H
    CityDictItem("330100", "杭州市", "H"),
    CityDictItem("340100", "合肥市", "H"),
    CityDictItem("230100", "哈尔滨市", "H"),
    CityDictItem("441300", "惠州市", "H"),
    CityDictItem("410600", "鹤壁市", "H"),
    CityDictItem("420200", "黄石市", "H"),
    CityDictItem("421100", "黄冈市", "H"),
    CityDictItem("430400", "衡阳市", "H"),
    CityDictItem("431200", "怀化市", "H"),
    CityDictItem("460100", "海口市", "H"),
    CityDictItem("451100", "贺州市", "H"),
    CityDictItem("460100", "海口市", "H"),
    CityDictItem("532500", "红河哈尼族彝族自治州", "H"),
    CityDictItem("610700", "汉中市", "H"),
    CityDictItem("620200", "嘉峪关市", "J"),
    CityDictItem("622200", "海东市", "H"),
    CityDictItem("632100", "海北藏族自治州", "H"),
    CityDictItem("632200", "黄南藏族自治州", "H"),
    CityDictItem("632500", "海南藏族自治州", "H"),
    CityDictItem("632600", "果洛藏族自治州", "G"),
    // J
    CityDictItem("210700", "锦州市", "J"),
    CityDictItem("230800", "佳木斯市", "J"),
    CityDictItem("330400", "嘉兴市", "J"),
    CityDictItem("330700", "金华市", "J"),
    CityDictItem("370100", "济南市", "J"),
    CityDictItem("360200", "景德镇市", "J"),
    CityDictItem("360400", "九江市", "J"),
    CityDictItem("370100", "济南市", "J"),
    CityDictItem("370800", "济宁市", "J"),
    CityDictItem("410800", "焦作市", "J"),
    CityDictItem("420800", "荆门市", "J"),
    CityDictItem("440700", "江门市", "J"),
    CityDictItem("530300", "晋中市", "J"),
    CityDictItem("620300", "金昌市", "J"),
    CityDictItem("620200", "嘉峪关市", "J"),
    // K
    CityDictItem("530100", "昆明市", "K"),
    CityDictItem("410200", "开封市", "K"),
    CityDictItem("530100", "昆明市", "K"),
    CityDictItem("650200", "克拉玛依市", "K"),
    // L
    CityDictItem("410581", "林州市", "L"),
    CityDictItem("130100", "石家庄市", "S"),
    CityDictItem("210400", "辽阳市", "L"),
    CityDictItem("220400", "辽源市", "L"),
    CityDictItem("230200", "齐齐哈尔市", "Q"),
    CityDictItem("320200", "连云港市", "L"),
    CityDictItem("331100", "丽水市", "L"),
    CityDictItem("350800", "龙岩市", "L"),
    CityDictItem("360700", "临沂市", "L"),
    CityDictItem("370200", "聊城市", "L"),
    CityDictItem("371300", "临沂市", "L"),
    CityDictItem("410300", "洛阳市", "L"),
    CityDictItem("411200", "漯河市", "L"),
    CityDictItem("431300", "娄底市", "L"),
    CityDictItem("450200", "柳州市", "L"),
    CityDictItem("451200", "来宾市", "L"),
    CityDictItem("510500", "泸州市", "L"),
    CityDictItem("511100", "乐山市", "L"),
    CityDictItem("513300", "凉山彝族自治州", "L"),
    CityDictItem("520200", "六盘水市", "L"),
    CityDictItem("530400", "丽江市", "L"),
    CityDictItem("530900", "临沧市", "L"),
    CityDictItem("620100", "兰州市", "L"),
    CityDictItem("621200", "陇南市", "L"),
    CityDictItem("622100", "兰州市", "L"),
    // M
    CityDictItem("230300", "牡丹江市", "M"),
    CityDictItem("340500", "马鞍山市", "M"),
    CityDictItem("410900", "眉山市", "M"),
    CityDictItem("510700", "绵阳市", "M"),
    CityDictItem("511400", "眉山市", "M"),
    CityDictItem("520300", "遵义市", "Z"),
    // N
    CityDictItem("320100", "南京市", "N"),
    CityDictItem("330200", "宁波市", "N"),
    CityDictItem("350700", "南平市", "N"),
    CityDictItem("350900", "宁德市", "N"),
    CityDictItem("360100", "南昌市", "N"),
    CityDictItem("411300", "南阳市", "N"),
    CityDictItem("450700", "钦州市", "Q"),
    CityDictItem("511300", "南充市", "N"),
    CityDictItem("511000", "内江市", "N"),
    CityDictItem("530100", "昆明市", "K"),
    CityDictItem("533100", "德宏傣族景颇族自治州", "D"),
    // P
    CityDictItem("140500", "平顶山市", "P"),
    CityDictItem("211100", "盘锦市", "P"),
    CityDictItem("350300", "莆田市", "P"),
    CityDictItem("360300", "萍乡市", "P"),
    CityDictItem("410400", "平顶山市", "P"),
    CityDictItem("510400", "攀枝花市", "P"),
    CityDictItem("530800", "普洱市", "P"),
    CityDictItem("620800", "平凉市", "P"),
    // Q
    CityDictItem("130300", "秦皇岛市", "Q"),
    CityDictItem("230200", "齐齐哈尔市", "Q"),
    CityDictItem("330800", "衢州市", "Q"),
    CityDictItem("350500", "泉州市", "Q"),
    CityDictItem("370300", "青岛市", "Q"),
    CityDictItem("410200", "开封市", "K"),
    CityDictItem("130300", "秦皇岛市", "Q"),
    CityDictItem("450700", "钦州市", "Q"),
    CityDictItem("522700", "黔南布依族苗族自治州", "Q"),
    CityDictItem("621000", "庆阳市", "Q"),
    // R
    CityDictItem("371000", "日照市", "R"),
    // S
    CityDictItem("510900", "遂宁市", "S"),
    CityDictItem("310100", "上海市", "S"),
    CityDictItem("330600", "绍兴市", "S"),
    CityDictItem("340600", "宿州市", "S"),
    CityDictItem("350400", "三明市", "S"),
    CityDictItem("440300", "深圳市", "S"),
    CityDictItem("440500", "汕头市", "S"),
    CityDictItem("440800", "韶关市", "S"),
    CityDictItem("441500", "汕尾市", "S"),
    CityDictItem("510900", "遂宁市", "S"),
    CityDictItem("611000", "商洛市", "S"),
    CityDictItem("620900", "酒泉市", "J"),
    // T
    CityDictItem("120100", "天津市", "T"),
    CityDictItem("130500", "唐山市", "T"),
    CityDictItem("140100", "太原市", "T"),
    CityDictItem("321100", "泰州市", "T"),
    CityDictItem("340700", "铜陵市", "T"),
    CityDictItem("370900", "泰安市", "T"),
    CityDictItem("429000", "天门市", "T"),
    CityDictItem("522300", "铜仁市", "T"),
    CityDictItem("620500", "天水市", "T"),
    CityDictItem("652300", "吐鲁番市", "T"),
    // W
    CityDictItem("150300", "乌海市", "W"),
    CityDictItem("150900", "乌兰察布市", "W"),
    CityDictItem("320200", "无锡市", "W"),
    CityDictItem("330300", "温州市", "W"),
    CityDictItem("340200", "芜湖市", "W"),
    CityDictItem("370700", "威海市", "W"),
    CityDictItem("420100", "武汉市", "W"),
    CityDictItem("450400", "梧州市", "W"),
    CityDictItem("530100", "昆明市", "K"),
    CityDictItem("610500", "渭南市", "W"),
    CityDictItem("620600", "武威市", "W"),
    CityDictItem("640100", "银川市", "Y"),
    CityDictItem("650100", "乌鲁木齐市", "W"),
    // X
    CityDictItem("320600", "徐州市", "X"),
    CityDictItem("420600", "襄阳市", "X"),
    CityDictItem("341800", "宣城市", "X"),
    CityDictItem("350200", "厦门市", "X"),
    CityDictItem("360500", "新余市", "X"),
    CityDictItem("410700", "新乡市", "X"),
    CityDictItem("411500", "信阳市", "X"),
    CityDictItem("420600", "襄阳市", "X"),
    CityDictItem("429000", "仙桃市", "X"),
    CityDictItem("430300", "湘潭市", "X"),
    CityDictItem("433100", "湘西土家族苗族自治州", "X"),
    CityDictItem("532800", "西双版纳傣族自治州", "X"),
    CityDictItem("610100", "西安市", "X"),
    CityDictItem("610400", "咸阳市", "X"),
    CityDictItem("630100", "西宁市", "X"),
    // Y
    CityDictItem("140800", "运城市", "Y"),
    CityDictItem("210800", "营口市", "Y"),
    CityDictItem("220600", "延边朝鲜族自治州", "Y"),
    CityDictItem("230700", "伊春市", "Y"),
    CityDictItem("320900", "盐城市", "Y"),
    CityDictItem("321000", "扬州市", "Y"),
    CityDictItem("370600", "烟台市", "Y"),
    CityDictItem("360600", "鹰潭市", "Y"),
    CityDictItem("370600", "烟台市", "Y"),
    CityDictItem("420500", "宜昌市", "Y"),
    CityDictItem("430600", "岳阳市", "Y"),
    CityDictItem("430900", "益阳市", "Y"),
    CityDictItem("440900", "阳江市", "Y"),
    CityDictItem("451400", "玉林市", "Y"),
    CityDictItem("511800", "雅安市", "Y"),
    CityDictItem("513400", "宜宾市", "Y"),
    CityDictItem("530400", "玉溪市", "Y"),
    CityDictItem("530400", "玉溪市", "Y"),
    CityDictItem("610800", "延安市", "Y"),
    CityDictItem("610600", "榆林市", "Y"),
    CityDictItem("620700", "张掖市", "Z"),
    CityDictItem("623100", "玉树藏族自治州", "Y"),
    CityDictItem("640100", "银川市", "Y"),
    CityDictItem("640200", "石嘴山市", "S"),
    CityDictItem("640300", "吴忠市", "W"),
    CityDictItem("640500", "中卫市", "Z"),
    CityDictItem("650400", "伊犁哈萨克自治州", "Y"),
    // Z
    CityDictItem("130700", "张家口市", "Z"),
    CityDictItem("320700", "连云港市", "L"),
    CityDictItem("330900", "舟山市", "Z"),
    CityDictItem("410100", "郑州市", "Z"),
    CityDictItem("350600", "漳州市", "Z"),
    CityDictItem("370400", "枣庄市", "Z"),
    CityDictItem("370500", "淄博市", "Z"),
    CityDictItem("410100", "郑州市", "Z"),
    CityDictItem("411700", "周口市", "Z"),
    CityDictItem("420900", "驻马店市", "Z"),
    CityDictItem("430200", "株洲市", "Z"),
    CityDictItem("430800", "张家界市", "Z"),
    CityDictItem("440400", "珠海市", "Z"),
    CityDictItem("440800", "肇庆市", "Z"),
    CityDictItem("441200", "中山市", "Z"),
    CityDictItem("450500", "湛江市", "Z"),
    CityDictItem("520300", "遵义市", "Z"),
    CityDictItem("530700", "昭通市", "Z"),
    CityDictItem("620700", "张掖市", "Z")
)

/**
 * Items are bucketed by the exact string in letter, with no case folding or trimming, so "b" and
 * "B" would form two keys. Keys follow the order in which each letter first appears in the input,
 * not A–Z. For CITY_DICT the order runs A, B, M, C, D, F, N, G and so on, because 绵阳市 (letter M)
 * sits among the B rows and 内江市 (letter N) among the F rows. Inside a bucket, items keep their
 * input order and repeats stay, so the H bucket holds 海口市 twice. An empty input gives an empty
 * map.
 */
fun groupCitiesByLetter(cities: List<CityDictItem>): Map<String, List<CityDictItem>> {
    // LinkedHashMap keeps the keys in first-seen order. A plain HashMap would give an unspecified
    // order to anything that iterates the result.
    val map = LinkedHashMap<String, MutableList<CityDictItem>>()
    for (c in cities) {
        val key = c.letter
        // getOrPut creates a bucket only the first time a letter is seen, and that is when the
        // key's position in the map is fixed.
        map.getOrPut(key) { mutableListOf() }.add(c)
    }
    // The mutable map and lists are returned through the read-only Map type without copying. A
    // letter in LETTER_INDEX with no matching item, such as "E" for CITY_DICT, gets no key, so
    // looking it up returns null rather than an empty list.
    return map
}

/**
 * Only cityName is searched; the code and letter fields are not. A Latin keyword such as "B"
 * therefore matches nothing in CITY_DICT, where every name is written in Chinese characters.
 * Matching uses plain String.contains with no trimming, so a single space counts as a non-empty
 * keyword and matches no entry.
 */
fun searchCities(keyword: String, cities: List<CityDictItem>): List<CityDictItem> {
    // An empty keyword returns the passed list itself, not a copy, so the caller gets back the
    // same instance it handed in.
    if (keyword.isEmpty()) return cities
    // filter keeps the input order and any repeated rows. For example, "海口" returns two entries,
    // both with code 460100. "州" matches every name that contains that character, such as 杭州市 and
    // all the 自治州 entries.
    return cities.filter { it.cityName.contains(keyword) }
}
