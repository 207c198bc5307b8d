/*
 * Holds one set of UI preferences (language tag, date format, number format, negative-number
 * format and font size) as a persistent object whose values live in five numbered slots. Every
 * getter and setter goes through the current Transaction's change manager via readField/writeField
 * rather than touching the Java fields directly. The persistence layer reaches those same fields
 * through the _ln_ methods, which map slot numbers 0 to 4 onto them. An instance is filled from a
 * UILanguageAndFormattingCapable entity or from XML (falling back to the default UILocale), or
 * rebuilt by the persistence layer. getLNElement writes the values back out as XML attributes.
 */
package com.calnolio.sarah.server.config.container;

import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingCapable;

import ln.base_data.Data;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * This class holds a {@link UILanguageTag}, a {@link UIDateFormat}, a {@link UINumberFormat}, an
 * {@link UINegativeNumberFormat}, and a {@link FontSize} object.
 */
@Persistent
public class PersistentUILanguageAndFormattingHolder extends DefaultPersistentObject implements DefaultObjectGraphMember {


  /**
   * Used both as the tag of the element getLNElement builds and as the child name loadFromXml
   * looks for inside the element it is given.
   */
  private static String elementName = "UILanguageAndFormatting";

  /**
   * Backing slots for the persistence layer; the public accessors never read these directly but go
   * through readField/writeField and the transaction.
   */
  private UILanguageTag uiLanguageTag;
  private UIDateFormat uiDateFormat;
  private UINumberFormat uiNumberFormat;
  private UINegativeNumberFormat uiNegativeNumberFormat;
  /**
   * Kept in the String form produced by FontSize.toPersistent, so it is converted on every read
   * and write, unlike the other four slots.
   */
  private String uiFontSize;

  /**
   * Slot numbers passed to readField/writeField; each must equal the case number that
   * _ln_getFieldValue, _ln_setFieldValue and _ln_getFieldName use for the same field.
   */
  private static int LANGUAGE_TAG_INDEX;
  private static int DATE_FORMAT_INDEX;
  private static int NUMBER_FORMAT_INDEX;
  private static int NEGATIVE_NUMBER_FORMAT_INDEX;
  private static int FONT_SIZE_INDEX;
  private static int EXTRA_INDEX;

  static {
    LANGUAGE_TAG_INDEX = 0;
    DATE_FORMAT_INDEX = 1;
    NUMBER_FORMAT_INDEX = 2;
    NEGATIVE_NUMBER_FORMAT_INDEX = 3;
    FONT_SIZE_INDEX = 4;
    EXTRA_INDEX = 5;
  }


  /**
   * Copies all five values from the entity in one go, so it needs a current transaction just like
   * the setters.
   */
  public PersistentUILanguageAndFormattingHolder(UILanguageAndFormattingCapable languageAndFormattingCapableEntity) {
    this(languageAndFormattingCapableEntity.getUILanguageTag(),
        languageAndFormattingCapableEntity.getUIDateFormat(),
        languageAndFormattingCapableEntity.getUINumberFormat(),
        languageAndFormattingCapableEntity.getUINegativeNumberFormat(),
        languageAndFormattingCapableEntity.getUIFontSize());
  }

  /**
   * All five writes go to the transaction returned by Transaction.current(); fontSize must be
   * non-null because toPersistent is called on it.
   */
  private PersistentUILanguageAndFormattingHolder
  (UILanguageTag languageTag, UIDateFormat dateFormat, UINumberFormat numberFormat,
      UINegativeNumberFormat negativeNumberFormat, FontSize fontSize) {
    Transaction transation = Transaction.current();
    writeField(languageTag, LANGUAGE_TAG_INDEX, transation);
    writeField(dateFormat, DATE_FORMAT_INDEX, transation);
    writeField(numberFormat, NUMBER_FORMAT_INDEX, transation);
    writeField(negativeNumberFormat, NEGATIVE_NUMBER_FORMAT_INDEX, transation);
    writeField(fontSize.toPersistent(), FONT_SIZE_INDEX, transation);
  }

  /**
   * Expects the parent element: loadFromXml reads a child named by elementName, and takes defaults
   * when that child is absent.
   */
  public PersistentUILanguageAndFormattingHolder(LNElement languageAndFormattingCapableEntity) {
    loadFromXml(languageAndFormattingCapableEntity);
  }


  /**
   * Returns the {@link UILanguageTag} object.
   *
   * @return the held UI language tag object
   */
  public UILanguageTag getUILanguageTag() {
    Transaction transation = Transaction.current();
    return (UILanguageTag) readField(LANGUAGE_TAG_INDEX, transation);
  }

  /**
   * Returns the {@link UIDateFormat} object.
   *
   * @return the held UI date format object
   */
  public UIDateFormat getUIDateFormat() {
    Transaction transation = Transaction.current();
    return (UIDateFormat) readField(DATE_FORMAT_INDEX, transation);
  }

  /**
   * Returns the {@link UINumberFormat} object.
   *
   * @return the held UI number format object
   */
  public UINumberFormat getUINumberFormat() {
    Transaction transation = Transaction.current();
    return (UINumberFormat) readField(NUMBER_FORMAT_INDEX, transation);
  }

  /**
   * Returns the {@link UINegativeNumberFormat} object.
   *
   * @return the held negative number format object
   */
  public UINegativeNumberFormat getUINegativeNumberFormat() {
    Transaction transation = Transaction.current();
    return (UINegativeNumberFormat) readField(NEGATIVE_NUMBER_FORMAT_INDEX, transation);
  }

  /**
   * Returns the {@link FontSize} object.
   *
   * @return the held font size
   */
  public FontSize getUIFontSize() {
    Transaction transaction = Transaction.current();
    // Turns the stored persistent string back into a FontSize.
    return FontSize.fromPersistent((String) readField(FONT_SIZE_INDEX, transaction));
  }


  public void setUILanguageTag(@NotNull UILanguageTag languageTag) {
    Transaction transation = Transaction.current();
    writeField(languageTag, LANGUAGE_TAG_INDEX, transation);
  }

  public void setUIDateFormat(@NotNull UIDateFormat dateFormat) {
    Transaction transation = Transaction.current();
    writeField(dateFormat, DATE_FORMAT_INDEX, transation);
  }

  public void setUINumberFormat(@NotNull UINumberFormat numberFormat) {
    Transaction transation = Transaction.current();
    writeField(numberFormat, NUMBER_FORMAT_INDEX, transation);
  }

  public void setUINegativeNumberFormat(@NotNull UINegativeNumberFormat negativeNumberFormat) {
    Transaction transation = Transaction.current();
    writeField(negativeNumberFormat, NEGATIVE_NUMBER_FORMAT_INDEX, transation);
  }

  public void setUIFontSize(FontSize fontSize) {
    Transaction transation = Transaction.current();
    writeField(fontSize.toPersistent(), FONT_SIZE_INDEX, transation);
  }

  /**
   * Calls name() on each value, so all four non-font slots must be set. The language tag is read
   * back with UILanguageTag.getByString and the others with valueOf, so these names must be
   * accepted there.
   */
  public LNElement getLNElement() {
    LNElement element = new LNElement(elementName);
    element.setAttribute("uiLanguage", getUILanguageTag().name());
    element.setAttribute("uiDateFormat", getUIDateFormat().name());
    element.setAttribute("uiNumberFormat", getUINumberFormat().name());
    element.setAttribute("uiNegativeNumberFormat", getUINegativeNumberFormat().name());
    element.setAttribute("uiFontSize", XMLUtil.toString(getUIFontSize().toPersistent()));

    return element;
  }

  private void loadFromXml(LNElement languageAndFormatElement) {
    LNElement element = languageAndFormatElement.getChild(elementName);
    // Without the child element, every slot is taken from UILocale.getDefaultUILocale(), except
    // the font size, which is fixed to FontSize.FONT_SIZE_100.
    if (element != null) {
      // Each attribute goes through its setter, so the values are written into the current
      // transaction, not into the plain fields.
      setUILanguageTag(UILanguageTag.getByString(XMLUtil.getString(element, "uiLanguage")));
      setUIDateFormat(UIDateFormat.valueOf(XMLUtil.getString(element, "uiDateFormat")));
      setUINumberFormat(UINumberFormat.valueOf(XMLUtil.getString(element, "uiNumberFormat")));
      setUINegativeNumberFormat(UINegativeNumberFormat.valueOf(XMLUtil.getString(element,
          "uiNegativeNumberFormat")));
      setUIFontSize(FontSize.fromPersistent(XMLUtil.getString(element, "uiFontSize")));
    } else {
      UILocale defaultLocale = UILocale.getDefaultUILocale();
      setUIDateFormat(defaultLocale.getUIDateFormat());
      setUIFontSize(FontSize.FONT_SIZE_100);
      setUILanguageTag(defaultLocale.getUILanguageTag());
      setUINegativeNumberFormat(defaultLocale.getUINegativeNumberFormat());
      setUINumberFormat(defaultLocale.getUINumberFormat());
    }
  }

  /**
   * Slot 0 returns uiLanguageTag and slot 4 returns uiFontSize. Any number outside 0 to 4 throws
   * IllegalStateException.
   */
  public Object _ln_getFieldValue(int index) {
    switch (index) {
      case 0:
        return this.uiLanguageTag;
      case 1:
        return this.uiDateFormat;
      case 2:
        return this.uiNumberFormat;
      case 3:
        return this.uiNegativeNumberFormat;
      case 4:
        return this.uiFontSize;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  /**
   * Casts the incoming object to the slot's type, so a value of the wrong class fails here with
   * ClassCastException; slot 4 takes a String, not a FontSize.
   */
  public void _ln_setFieldValue(int index, Object field) {
    switch (index) {
      case 0:
        this.uiLanguageTag = (UILanguageTag) field;
        break;
      case 1:
        this.uiDateFormat = (UIDateFormat) field;
        break;
      case 2:
        this.uiNumberFormat = (UINumberFormat) field;
        break;
      case 3:
        this.uiNegativeNumberFormat = (UINegativeNumberFormat) field;
        break;
      case 4:
        this.uiFontSize = (String) field;
        break;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  @Override
  public int _ln_getFieldCount() {
    // Must match the five slots handled by the switches above.
    return 5;
  }

  @Override
  public String _ln_getFieldName(int index) {
    switch (index) {
      case 0:
        return "uiLanguageTag";
      case 1:
        return "uiDateFormat";
      case 2:
        return "uiNumberFormat";
      case 3:
        return "uiNegativeNumberFormat";
      case 4:
        // Slot 4 is reported under the name "fontHeight", not under its Java field name.
        return "fontHeight";
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  /**
   * Every one of the five slots reports false.
   */
  public boolean _ln_isSwappedField(int index) {
    switch (index) {
      case 0:
        return false;
      case 1:
        return false;
      case 2:
        return false;
      case 3:
        return false;
      case 4:
        return false;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  private Object readField(int fieldIndex, Transaction transaction) {
    // An offset of 0 means that slot numbers are passed to the change manager unchanged.
    return _ln_getChangeManager(transaction).getFieldValue(this, fieldIndex + 0, transaction);
  }

  private void writeField(Object fieldValue, int fieldIndex, Transaction transaction) {
    _ln_getChangeManager(transaction).setFieldValue(this, fieldIndex + 0, fieldValue, transaction);
  }

  private Object readSwapField(int fieldIndex, Transaction transaction) {
    // Swap data is addressed after the superclass's own field count, keeping it apart from the
    // numbered slots.
    return transaction.readSwapData(this, fieldIndex + super._ln_getFieldCount());
  }

  private void writeSwapField(Object fieldValue, int fieldIndex, Transaction transaction) {
    transaction
        .writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) fieldValue);
  }

  /**
   * Constructors for the persistence layer; they pass the element to the superclass and set no
   * values themselves.
   */
  public PersistentUILanguageAndFormattingHolder(LogConstructorElement elem) {
    super(elem);
  }

  public PersistentUILanguageAndFormattingHolder(InstanceConstructorElement elem) {
    super(elem);
  }
}
