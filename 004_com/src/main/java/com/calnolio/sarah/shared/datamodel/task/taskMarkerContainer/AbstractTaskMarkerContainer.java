/*
 * Common state and behaviour for a single task marker: a description, a background code and two
 * border flags, plus the day test, priority and type label that each subclass supplies. The static
 * helpers turn a background code into a table cell background or a German display label.
 * createCopy makes copies, and updateBy overwrites the shared state from another marker. equals
 * and hashCode cover the four shared fields, and subclasses extend them with their own.
 */
package com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer;

import com.calnolio.lisa.widgets.table.LNCellBackground;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTaskMarkerContainer<ContainerType extends AbstractTaskMarkerContainer> implements Serializable, Comparable<ContainerType> {

    /**
     * Package-visible aliases for codes 1 to 4. They hold the same values as the private constants
     * below, so getBackground maps them to the same cell backgrounds.
     */
    static final byte ALT_LIGHT_BLUE_BACKGROUND=1;
    static final byte ALT_YELLOW_BACKGROUND=2;
    static final byte ALT_GREEN_BACKGROUND=3;
    static final byte ALT_BLUE_BACKGROUND=4;
    private static final byte NO_BACKGROUND=0;
    private static final byte LIGHT_BLUE_BACKGROUND=1;
    private static final byte YELLOW_BACKGROUND=2;
    private static final byte GREEN_BACKGROUND=3;
    private static final byte BLUE_BACKGROUND=4;
    private static final byte RED_BACKGROUND=5;
    private static final byte PURPLE_BACKGROUND=6;
    private static final byte GREY_BACKGROUND=7;

    private String description;
    private byte backgroundType;
    private boolean leftBorder;
    private boolean rightBorder;

    /**
     * Maps a background code to a cell background by switch. Code 0 (no background) and any code
     * outside 1 to 7 give null, so callers must handle a missing background.
     */
    public static LNCellBackground getBackground(byte color) {
        LNCellBackground cellBackground;
        switch (color) {
            case LIGHT_BLUE_BACKGROUND:
                cellBackground= LNCellBackground.UNIQUE_GREY_BLUE;
                break;
            case YELLOW_BACKGROUND:
                cellBackground=LNCellBackground.UNIQUE_YELLOW;
                break;
            case GREEN_BACKGROUND:
                cellBackground=LNCellBackground.UNIQUE_GREEN;
                break;
            case BLUE_BACKGROUND:
                cellBackground=LNCellBackground.UNIQUE_BLUE;
                break;
            case RED_BACKGROUND:
                cellBackground=LNCellBackground.UNIQUE_RED;
                break;
            case PURPLE_BACKGROUND:
                cellBackground=LNCellBackground.UNIQUE_PURPLE;
                break;
            case GREY_BACKGROUND:
                cellBackground=LNCellBackground.UNIQUE_LIGHT_GREY;
                break;
            default:
                cellBackground=null;
        }
        return cellBackground;
    }

    public abstract byte getPrio();

    @NotNull
    public abstract Data getTypeName();

    public abstract boolean isDayMarked(Date date);

    /**
     * Unlike getBackground, code 0 yields a label here. Any code outside 0 to 7 throws
     * IllegalArgumentException instead of returning null.
     */
    @NotNull
    public static UIText getBackgroundName(byte key){
        switch (key){
            case NO_BACKGROUND:
                return UIText.DE("kein Hintergrund");
            case LIGHT_BLUE_BACKGROUND:
                return UIText.DE("hellblau");
            case YELLOW_BACKGROUND:
                return UIText.DE("gelb");
            case GREEN_BACKGROUND:
                return UIText.DE("grün");
            case BLUE_BACKGROUND:
                return UIText.DE("blau");
            case RED_BACKGROUND:
                return UIText.DE("rot");
            case PURPLE_BACKGROUND:
                return UIText.DE("lila");
            case GREY_BACKGROUND:
                return UIText.DE("grau");
            default:
                throw new IllegalArgumentException("snh: unknown backgroundType: " + key);

        }
    }

    public AbstractTaskMarkerContainer(String description, byte backgroundType, boolean leftBorder, boolean rightBorder) {
        this.description = description;
        this.backgroundType = backgroundType;
        this.leftBorder = leftBorder;
        this.rightBorder = rightBorder;
    }

    public abstract ContainerType createCopy();

    /**
     * Two markers are of the same type only when their runtime classes match.
     * FloatingHolidayTaskMarkerContainer narrows this further by its holiday type.
     */
    public boolean typeEquals(AbstractTaskMarkerContainer other) {
        return other != null && getClass().equals(other.getClass());
    }

    /**
     * Overwrites all four shared fields. The description goes through getDescription, so an empty
     * description arrives here as null. Subclass fields such as a day are left untouched.
     */
    public void updateBy(AbstractTaskMarkerContainer other) {
        setDescription(other.getDescription());
        setBackgroundType(other.getBackgroundType());
        this.leftBorder = other.hasLeftBorder();
        this.rightBorder = other.hasRightBorder();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBackgroundType(byte backgroundType) {
        this.backgroundType = backgroundType;
    }

    /**
     * Null and the empty string both come back as null, so callers test one case only. The field
     * itself keeps whatever was stored.
     */
    public String getDescription() {
        String result;
        if (this.description==null||this.description.length()== 0){
            result=null;
        }else{
            result=this.description;
        }
        return result;
    }

    public byte getBackgroundType() {
        return backgroundType;
    }

    public boolean hasLeftBorder() {
        return leftBorder;
    }

    public boolean hasRightBorder() {
        return rightBorder;
    }

    /**
     * Compares the stored fields directly, so a marker holding an empty description is not equal
     * to one holding null, even though both report null from getDescription.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractTaskMarkerContainer)) return false;

        AbstractTaskMarkerContainer that = (AbstractTaskMarkerContainer) o;

        if (backgroundType != that.backgroundType) return false;
        if (leftBorder != that.leftBorder) return false;
        if (rightBorder != that.rightBorder) return false;
        return Objects.equals(description, that.description);
    }

    @Override
    public int compareTo(@NotNull ContainerType o) {
        return this.toString().compareTo(o.toString());
    }

    @Override
    public int hashCode() {
        int result = description != null ? description.hashCode() : 0;
        result = 31 * result + (int) backgroundType;
        result = 31 * result + (leftBorder ? 1 : 0);
        result = 31 * result + (rightBorder ? 1 : 0);
        return result;
    }
}
