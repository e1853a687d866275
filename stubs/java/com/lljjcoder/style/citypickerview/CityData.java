// Stand-in for CityPicker's area data (not served by any registry here): a small sample of real provinces, their cities and districts.
package com.lljjcoder.style.citypickerview;

final class CityData {

    // One province per line: "province|city:district,district|city:district,...".
    static final String[] MAINLAND = {
            "北京市|北京市:东城区,西城区,朝阳区,海淀区",
            "上海市|上海市:黄浦区,徐汇区,静安区,浦东新区",
            "广东省|广州市:越秀区,海珠区,天河区|深圳市:罗湖区,福田区,南山区|佛山市:禅城区,南海区,顺德区",
            "浙江省|杭州市:上城区,拱墅区,西湖区|宁波市:海曙区,江北区,鄞州区",
            "四川省|成都市:锦江区,青羊区,武侯区|绵阳市:涪城区,游仙区",
            "河南省|郑州市:中原区,二七区,金水区|洛阳市:老城区,西工区,洛龙区",
    };

    // Hong Kong, Macao and Taiwan, listed only when the config asks for them.
    static final String[] GAT = {
            "香港特别行政区|香港:中西区,湾仔区,油尖旺区",
            "澳门特别行政区|澳门:花地玛堂区,大堂区",
            "台湾省|台北市:中正区,大安区|高雄市:前金区,苓雅区",
    };

    private CityData() {
    }
}
