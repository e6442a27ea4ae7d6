/*
 * Describes one alert: its ID, level, type, source and mobile link, a description in English and
 * localized text, and a list of affected areas. Each area has a name, a start time, a summary and
 * text. Both nested static classes are serializable, so a whole WarnModel can be serialized as
 * long as the list implementation it holds is serializable too.
 */
package com.cylerex.weather.model;

import java.io.Serializable;
import java.util.List;

public class WarnModel implements Serializable {

    private String AlertID;
    private DescriptionModel Description;
    private String Level;
    private String MobileLink;
    private String Source;
    private String Type;
    /**
     * Null until setArea is called; the getter returns the stored list itself, so changes made
     * through it show up in this model.
     */
    private List<WarnAreaModel> Area;

    public WarnModel() {
    }

    public String getAlertID() {
        return AlertID;
    }

    public DescriptionModel getDescription() {
        return Description;
    }

    public String getLevel() {
        return Level;
    }

    public String getMobileLink() {
        return MobileLink;
    }

    public String getSource() {
        return Source;
    }

    public String getType() {
        return Type;
    }

    public List<WarnAreaModel> getArea() {
        return Area;
    }


    /**
     * Unlike most setters in these models, these assign the field directly because the parameter
     * name differs from the field name in case.
     */
    public void setAlertID(String alertID) {
        AlertID = alertID;
    }

    public void setDescription(DescriptionModel description) {
        Description = description;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public void setMobileLink(String mobileLink) {
        MobileLink = mobileLink;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setArea(List<WarnAreaModel> Area) {
        this.Area = Area;
    }

    /**
     * Holds the English and localized forms of the alert text; it has no explicit constructor, so
     * Java supplies the default one.
     */
    public static class DescriptionModel implements Serializable {

        private String English;
        private String Localized;

        public String getEnglish() {
            return English;
        }

        public String getLocalized() {
            return Localized;
        }

        public void setEnglish(String English) {
            this.English = English;
        }

        public void setLocalized(String Localized) {
            this.Localized = Localized;
        }
    }

    public static class WarnAreaModel implements Serializable {

        /**
         * The start time as a raw epoch number, kept next to the StartTime string; as a primitive
         * long it reads zero until it is set.
         */
        private long EpochStartTime;
        private String Name;
        private String StartTime;
        private String Summary;
        private String Text;


        public WarnAreaModel() {
        }


        public long getEpochStartTime() {
            return EpochStartTime;
        }

        public String getName() {
            return Name;
        }

        public String getStartTime() {
            return StartTime;
        }

        public String getSummary() {
            return Summary;
        }

        public String getText() {
            return Text;
        }

        public void setEpochStartTime(long EpochStartTime) {
            this.EpochStartTime = EpochStartTime;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public void setSummary(String Summary) {
            this.Summary = Summary;
        }

        public void setText(String Text) {
            this.Text = Text;
        }
    }
}
