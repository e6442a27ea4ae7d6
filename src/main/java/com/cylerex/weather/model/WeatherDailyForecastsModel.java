/*
 * Holds a multi-day forecast: a headline and a list of per-day entries. Each day nests temperature
 * extremes, daytime conditions with wind and gusts, and sun and moon times. Every level is a
 * static nested class extending BaseModel, so each carries its own ID and is serializable. Values
 * are reached through chains such as
 * getDailyForecasts().get(0).getDay().getWind().getSpeed().getValue(). No accessor copies or
 * checks anything, so a null may turn up at any step of such a chain.
 */
package com.cylerex.weather.model;

import java.util.List;

public class WeatherDailyForecastsModel extends BaseModel {

    private HeadlineBean Headline;
    /**
     * Null until setDailyForecasts is called; the getter returns the stored list itself, not a
     * copy, so a caller that changes it changes this model.
     */
    private List<DailyForecastsBean> DailyForecasts;

    public WeatherDailyForecastsModel() {
    }

    public List<DailyForecastsBean> getDailyForecasts() {
        return DailyForecasts;
    }


    public void setDailyForecasts(List<DailyForecastsBean> DailyForecasts) {
        this.DailyForecasts = DailyForecasts;
    }

    /**
     * One day's forecast: a date string, two links, a minimum and maximum temperature, a daytime
     * block, and sun and moon times.
     */
    public static class DailyForecastsBean extends BaseModel {

        /**
         * The date stays a string that nothing here parses, so it must be parsed before days can
         * be compared by time.
         */
        private String Date;
        /**
         * Link and MobileLink are separate strings; neither is checked or built here.
         */
        private String Link;
        private String MobileLink;
        /**
         * Reached as getTemperature().getMaximum().getValue(), and any step of that chain may be
         * null.
         */
        private TemperatureBean Temperature;
        private DayBean Day;
        /**
         * Sun carries rise and set both as strings and as epoch numbers, while Moon carries only
         * strings plus a phase and an age.
         */
        private SunBean Sun;
        private MoonBean Moon;

        public DailyForecastsBean() {
        }

        public String getDate() {
            return Date;
        }

        public DayBean getDay() {
            return Day;
        }

        public String getLink() {
            return Link;
        }

        public String getMobileLink() {
            return MobileLink;
        }

        public MoonBean getMoon() {
            return Moon;
        }

        public SunBean getSun() {
            return Sun;
        }

        public TemperatureBean getTemperature() {
            return Temperature;
        }

        public void setDate(String Date) {
            this.Date = Date;
        }

        public void setDay(DayBean Day) {
            this.Day = Day;
        }

        public void setLink(String Link) {
            this.Link = Link;
        }

        public void setMobileLink(String MobileLink) {
            this.MobileLink = MobileLink;
        }

        public void setMoon(MoonBean Moon) {
            this.Moon = Moon;
        }

        public void setSun(SunBean Sun) {
            this.Sun = Sun;
        }

        public void setTemperature(TemperatureBean Temperature) {
            this.Temperature = Temperature;
        }


        /**
         * Groups the day's highest and lowest readings as separate MaximumBean and MinimumBean
         * types with identical fields, so code that handles both must address each type on its
         * own.
         */
        public static class TemperatureBean extends BaseModel{

            private MaximumBean Maximum;
            private MinimumBean Minimum;

            public TemperatureBean() {
            }

            public MaximumBean getMaximum() {
                return Maximum;
            }

            public MinimumBean getMinimum() {
                return Minimum;
            }

            public void setMaximum(MaximumBean Maximum) {
                this.Maximum = Maximum;
            }

            public void setMinimum(MinimumBean Minimum) {
                this.Minimum = Minimum;
            }

            /**
             * Value is a string, so it must be parsed before it is compared with the minimum.
             * Compared as strings, a maximum of "9" against a minimum of "24" gives
             * "9".compareTo("24") > 0 only by its first character, and "10" against "9" would come
             * out smaller.
             */
            public static class MaximumBean extends BaseModel{

                private String Value;
                private String Unit;

                public MaximumBean() {
                }

                public String getUnit() {
                    return Unit;
                }

                public String getValue() {
                    return Value;
                }

                public void setUnit(String Unit) {
                    this.Unit = Unit;
                }

                public void setValue(String Value) {
                    this.Value = Value;
                }
            }

            /**
             * Has the same fields and accessors as MaximumBean but is a distinct type, so a
             * MinimumBean cannot be passed where a MaximumBean is expected.
             */
            public static class MinimumBean extends BaseModel{

                private String Value;
                private String Unit;

                public MinimumBean() {
                }

                public String getUnit() {
                    return Unit;
                }

                public String getValue() {
                    return Value;
                }

                public void setUnit(String Unit) {
                    this.Unit = Unit;
                }

                public void setValue(String Value) {
                    this.Value = Value;
                }
            }
        }

        /**
         * Daytime conditions: an icon number, an icon phrase, short and long phrases, a local
         * source, and wind and wind gust blocks.
         */
        public static class DayBean extends BaseModel{

            /**
             * A primitive int, so it reads 0 if it was never set.
             */
            private int Icon;
            private String IconPhrase;
            /**
             * Reuses LocalSourceModel, the one bean here not based on BaseModel; it is still
             * serializable, so the day block serializes as a whole.
             */
            private LocalSourceModel LocalSource;
            private String ShortPhrase;
            /**
             * ShortPhrase and LongPhrase are independent texts, and neither is derived from the
             * other or from IconPhrase.
             */
            private String LongPhrase;
            /**
             * Wind and WindGust use parallel but separate types, WindBean and WindGustBean, with
             * matching speed and direction shapes.
             */
            private WindBean Wind;
            private WindGustBean WindGust;

            public DayBean() {
            }

            public int getIcon() {
                return Icon;
            }

            public String getIconPhrase() {
                return IconPhrase;
            }

            public LocalSourceModel getLocalSource() {
                return LocalSource;
            }

            public String getLongPhrase() {
                return LongPhrase;
            }

            public String getShortPhrase() {
                return ShortPhrase;
            }

            public WindBean getWind() {
                return Wind;
            }

            public WindGustBean getWindGust() {
                return WindGust;
            }

            public void setIcon(int Icon) {
                this.Icon = Icon;
            }

            public void setIconPhrase(String IconPhrase) {
                this.IconPhrase = IconPhrase;
            }

            public void setLocalSource(LocalSourceModel LocalSource) {
                this.LocalSource = LocalSource;
            }

            public void setLongPhrase(String LongPhrase) {
                this.LongPhrase = LongPhrase;
            }

            public void setShortPhrase(String ShortPhrase) {
                this.ShortPhrase = ShortPhrase;
            }

            public void setWind(WindBean Wind) {
                this.Wind = Wind;
            }

            public void setWindGust(WindGustBean WindGust) {
                this.WindGust = WindGust;
            }


            /**
             * Pairs a SpeedBean with a DirectionBean; either may be null until it is set.
             */
            public static class WindBean extends BaseModel{

                private SpeedBean Speed;
                private DirectionBean Direction;

                public WindBean() {
                }

                public DirectionBean getDirection() {
                    return Direction;
                }

                public SpeedBean getSpeed() {
                    return Speed;
                }

                public void setDirection(DirectionBean Direction) {
                    this.Direction = Direction;
                }

                public void setSpeed(SpeedBean Speed) {
                    this.Speed = Speed;
                }

                public static class SpeedBean  extends BaseModel{

                    /**
                     * Unlike the string values in the temperature beans, this Value is a double,
                     * so it can be used in arithmetic directly; it reads 0.0 if it was never set.
                     */
                    private double Value;
                    private String Unit;

                    public SpeedBean() {
                    }

                    public String getUnit() {
                        return Unit;
                    }

                    public double getValue() {
                        return Value;
                    }

                    public void setUnit(String Unit) {
                        this.Unit = Unit;
                    }

                    public void setValue(double Value) {
                        this.Value = Value;
                    }
                }

                public static class DirectionBean  extends BaseModel{

                    private String English;
                    /**
                     * Degrees is kept as a string, so an angle such as "225" needs parsing before
                     * any math; English and Localized are separate text fields.
                     */
                    private String Degrees;
                    private String Localized;

                    public DirectionBean() {
                    }

                    public String getDegrees() {
                        return Degrees;
                    }

                    public String getEnglish() {
                        return English;
                    }

                    public String getLocalized() {
                        return Localized;
                    }

                    public void setDegrees(String Degrees) {
                        this.Degrees = Degrees;
                    }

                    public void setEnglish(String English) {
                        this.English = English;
                    }

                    public void setLocalized(String Localized) {
                        this.Localized = Localized;
                    }
                }
            }

            /**
             * Mirrors WindBean field for field, with SpeedBeanX and DirectionBeanX as its own
             * copies of the speed and direction types.
             */
            public static class WindGustBean  extends BaseModel{

                private SpeedBeanX Speed;
                private DirectionBeanX Direction;

                public WindGustBean() {
                }

                public DirectionBeanX getDirection() {
                    return Direction;
                }

                public SpeedBeanX getSpeed() {
                    return Speed;
                }

                public void setDirection(DirectionBeanX Direction) {
                    this.Direction = Direction;
                }

                public void setSpeed(SpeedBeanX Speed) {
                    this.Speed = Speed;
                }

                /**
                 * Same layout as SpeedBean: a double Value that is zero by default, and a string
                 * Unit.
                 */
                public static class SpeedBeanX  extends BaseModel{

                    private double Value;
                    private String Unit;

                    public SpeedBeanX() {
                    }

                    public String getUnit() {
                        return Unit;
                    }

                    public double getValue() {
                        return Value;
                    }

                    public void setUnit(String Unit) {
                        this.Unit = Unit;
                    }

                    public void setValue(double Value) {
                        this.Value = Value;
                    }
                }

                /**
                 * Same layout as DirectionBean, with Degrees again held as a string.
                 */
                public static class DirectionBeanX  extends BaseModel{

                    private String English;
                    private String Degrees;
                    private String Localized;

                    public DirectionBeanX() {
                    }

                    public String getDegrees() {
                        return Degrees;
                    }

                    public String getEnglish() {
                        return English;
                    }

                    public String getLocalized() {
                        return Localized;
                    }

                    public void setDegrees(String Degrees) {
                        this.Degrees = Degrees;
                    }

                    public void setEnglish(String English) {
                        this.English = English;
                    }

                    public void setLocalized(String Localized) {
                        this.Localized = Localized;
                    }
                }
            }
        }

        /**
         * Holds the rise and set times twice, as strings and as epoch longs; each pair is set
         * separately, so nothing keeps them in step.
         */
        public static class SunBean  extends BaseModel{

            private String Rise;
            /**
             * The epoch fields are primitive longs that read 0 until set, so a zero may mean a
             * missing value rather than a real instant.
             */
            private long EpochRise;
            private String Set;
            private long EpochSet;

            public SunBean() {
            }

            public long getEpochRise() {
                return EpochRise;
            }

            public long getEpochSet() {
                return EpochSet;
            }

            public String getRise() {
                return Rise;
            }

            public String getSet() {
                return Set;
            }

            public void setEpochRise(long EpochRise) {
                this.EpochRise = EpochRise;
            }

            public void setEpochSet(long EpochSet) {
                this.EpochSet = EpochSet;
            }

            public void setRise(String Rise) {
                this.Rise = Rise;
            }

            public void setSet(String Set) {
                this.Set = Set;
            }
        }

        /**
         * Holds moon rise and set as strings, a phase string and an integer age; unlike SunBean it
         * has no epoch forms.
         */
        public static class MoonBean  extends BaseModel{

            private String Rise;
            private String Set;
            private String Phase;
            /**
             * A primitive int, so an unset age reads 0.
             */
            private int Age;

            public MoonBean() {
            }

            public int getAge() {
                return Age;
            }

            public String getRise() {
                return Rise;
            }

            public String getSet() {
                return Set;
            }

            public String getPhase() {
                return Phase;
            }

            public void setAge(int Age) {
                this.Age = Age;
            }

            public void setPhase(String Phase) {
                this.Phase = Phase;
            }

            public void setRise(String Rise) {
                this.Rise = Rise;
            }

            public void setSet(String Set) {
                this.Set = Set;
            }
        }
    }

    /**
     * A summary for the whole forecast period: effective and end dates as strings, headline text,
     * a category and a mobile link; the outer model stores one in Headline.
     */
    public static class HeadlineBean  extends BaseModel{

        /**
         * Both dates stay strings, and nothing here parses them or checks their order.
         */
        private String EffectiveDate;
        private String EndDate;
        private String Text;
        private String Category;
        private String MobileLink;

        public HeadlineBean() {
        }

        public String getCategory() {
            return Category;
        }

        public String getEffectiveDate() {
            return EffectiveDate;
        }

        public String getEndDate() {
            return EndDate;
        }

        public String getMobileLink() {
            return MobileLink;
        }

        public String getText() {
            return Text;
        }

        public void setCategory(String Category) {
            this.Category = Category;
        }

        public void setEffectiveDate(String EffectiveDate) {
            this.EffectiveDate = EffectiveDate;
        }

        public void setEndDate(String EndDate) {
            this.EndDate = EndDate;
        }

        public void setMobileLink(String MobileLink) {
            this.MobileLink = MobileLink;
        }

        public void setText(String Text) {
            this.Text = Text;
        }
    }
}
