// Stand-in for CityPicker (not served by any registry here): picker settings (which wheels, which wheels wrap around, whether Hong Kong, Macao and Taiwan are listed).
package com.lljjcoder.citywheel;

public class CityConfig {

    /**
     * Only two wheel types exist in this stub; CityPicker also has PRO, a province-only wheel.
     */
    public enum WheelType {
        PRO_CITY, PRO_CITY_DIS
    }

    private final WheelType wheelType;
    private final boolean provinceCyclic;
    private final boolean cityCyclic;
    private final boolean districtCyclic;
    private final boolean showGAT;

    private CityConfig(Builder b) {
        wheelType = b.wheelType;
        provinceCyclic = b.provinceCyclic;
        cityCyclic = b.cityCyclic;
        districtCyclic = b.districtCyclic;
        showGAT = b.showGAT;
    }

    public WheelType getWheelType() {
        return wheelType;
    }

    public boolean isProvinceCyclic() {
        return provinceCyclic;
    }

    public boolean isCityCyclic() {
        return cityCyclic;
    }

    public boolean isDistrictCyclic() {
        return districtCyclic;
    }

    public boolean isShowGAT() {
        return showGAT;
    }

    public static class Builder {

        private WheelType wheelType = WheelType.PRO_CITY_DIS;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private boolean showGAT;

        public Builder setCityWheelType(WheelType wheelType) {
            this.wheelType = wheelType;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        public Builder setShowGAT(boolean show) {
            showGAT = show;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
