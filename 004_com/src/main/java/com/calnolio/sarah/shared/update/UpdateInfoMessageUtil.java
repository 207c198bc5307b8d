/*
 * Turns lists of update info messages into output for users: a formatted document for clashing
 * scripts, or log entries. Script entries are Data values whose text holds a script name and an
 * OID joined by the semicolon separator, and both paths split them there. The document path
 * renders headers and notices with <c_strong> markup through PhraseTokenizer. The log path asks
 * the same text builders for apostrophes or no markup instead. All members are static and the
 * constructor throws, so the class is never instantiated.
 */
package com.calnolio.sarah.shared.update;

import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

public class UpdateInfoMessageUtil {

  /**
   * String.split treats this as a regex, but a single semicolon matches literally, so
   * "Report;4711" splits into "Report" and "4711".
   */
  public static final String SCRIPT_NAME_TO_OID_SEPERATOR = ";";

  private UpdateInfoMessageUtil() {
    throw new IllegalStateException("should not be instantiated");
  }

  public enum UpdateInfoMessageType {
    CERTIFICATE,
    SCRIPT,
    CUSTOMER_PROGRAM_FILE
  }

  /**
   * Each entry must contain the separator, because index 1 of the split is read without a check;
   * an entry without it throws ArrayIndexOutOfBoundsException. With isBackupRestore true, the
   * header first reports the imported backup.
   */
  public static SimpleMediaDocumentSource generateDocumentForClashingScripts(List<Data> updateInfoMessages, ModelKey modelKey, boolean isBackupRestore) {
    MediaDocument doc = new MediaDocument();

    UIText textHeader = isBackupRestore
        ? createImportedBackupHeader(modelKey, true)
        : createIncompatibleScriptsHeader(modelKey, true);
    // PhraseTokenizer turns the <c_strong> tags of the bold header into formatted runs inside a
    // p_cell_paragraph paragraph.
    doc.addBlock(new PhraseTokenizer(textHeader).createParagraphBlock("p_cell_paragraph"));

    ListBlock listBlock = new ListBlock(false);
    for (Data scriptName : updateInfoMessages) {
      String[] nameAndOid = DisplayDataFormatContextManager.toDisplayString(scriptName).split(SCRIPT_NAME_TO_OID_SEPERATOR);
      // Name and OID go into the markup template as TextBlock params, so both appear in bold in
      // the bullet.
      UITextBlock itemText = (UITextBlock) UITextBlock.textDE("<c_strong>%1</c_strong> (OID: <c_strong>%2</c_strong>)")
          .param("%1", TextBlock.safeValueOf(nameAndOid[0]))
          .param("%2", TextBlock.safeValueOf(nameAndOid[1]))
          .build();
      ParagraphBlock listItemParagraph = new PhraseTokenizer(itemText).createParagraphBlock();

      listBlock.addBullet(new ListBulletBlock(listItemParagraph));
    }
    doc.addBlock(listBlock);

    UIText checkScriptsNotice = createCheckScriptsNotice();
    // This notice carries no markup, so it is wrapped as TextContent directly rather than
    // tokenized.
    doc.addBlock(new ParagraphBlock("p_cell_paragraph", new TextContent(checkScriptsNotice)));

    doc.newParagraph();

    UIText furtherInfoNotice = createFurtherInfoNotice(true);
    doc.addBlock(new PhraseTokenizer(furtherInfoNotice).createParagraphBlock("p_cell_paragraph"));

    SimpleMediaDocumentSource documentSource = new SimpleMediaDocumentSource();
    documentSource.setMediaDocument(doc);
    return documentSource;
  }

  public static void logInfoMessages(Map<UpdateInfoMessageType, List<Data>> updateInfoMessages, ModelKey modelKey) {
    for (Map.Entry<UpdateInfoMessageType, List<Data>> type : updateInfoMessages.entrySet()) {
      // All script entries are merged into one info log entry, while each entry of any other type
      // is logged on its own at fatal level.
      if (type.getKey() == UpdateInfoMessageType.SCRIPT) {
        appendScriptList(type.getValue(), modelKey);
      } else {
        for (Data valueToLog : type.getValue()) {
          Logger.fatal(valueToLog);
        }
      }
    }
  }

  private static void appendScriptList(List<Data> scriptNameList, ModelKey modelKey) {
    UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
    builder.append(createIncompatibleScriptsHeader(modelKey, false));
    for (Data scriptData : scriptNameList) {
      // Formats with the base locale's data format context rather than the display context used
      // for the document, then splits into name and OID; each entry again needs the separator.
      String DE = scriptData.format(BaseLocaleManager.getDataFormatContext()).stringValue();
      String[] split = DE.split(SCRIPT_NAME_TO_OID_SEPERATOR);
      builder.append("\n - ")
          .append(split[0])
          .append(" (OID: ")
          .append(split[1])
          .append(")");
    }

    // Notices are built with bold false, so no tags reach the plain log text.
    builder.appendLine().append(createCheckScriptsNotice());
    builder.append(createFurtherInfoNotice(false));
    Logger.info(UpdateInfoMessageType.SCRIPT.name(), builder.toUITextBlock());
  }

  @NotNull
  private static UIText createIncompatibleScriptsHeader(ModelKey modelKey, boolean bold) {
    // With bold true, the name is wrapped in <c_strong> tags for PhraseTokenizer; with false, it
    // is framed by apostrophes, e.g. 'DB' instead of <c_strong>DB</c_strong>.
    return UIText.textDE("Bei der Kompatibilitätsprüfung der Datenbank %1%2%3 wurden folgende Skripte gefunden, " +
        "die möglicherweise mit dieser Programmversion nicht kompatibel sind:")
        .param("%1", bold ? Text.valueOf("<c_strong>") : Text.valueOf("'"))
        .param("%2", modelKey.getName())
        .param("%3", bold ? Text.valueOf("</c_strong>") : Text.valueOf("'"))
        .build();
  }

  @NotNull
  private static UIText createImportedBackupHeader(ModelKey modelKey, boolean bold) {
    return UIText.textDE("Die Datensicherung %1%2%3 wurde importiert!" +
        " Bei der Kompatibilitätsprüfung der Datenbank %1%2%3 wurden folgende Skripte gefunden, " +
        "die möglicherweise mit dieser Programmversion nicht kompatibel sind:")
        .param("%1", bold ? Text.valueOf("<c_strong>") : Text.valueOf("'"))
        .param("%2", modelKey.getName())
        .param("%3", bold ? Text.valueOf("</c_strong>") : Text.valueOf("'"))
        .build();
  }

  @NotNull
  private static UIText createFurtherInfoNotice(boolean bold) {
    // With bold false, both params are Text.NIL, so the support mention carries no markup.
    return UIText.textDE("Weitere Informationen finden Sie im Dokument What’s New in Northwind 11 LTS?." +
        " Bei Fragen steht Ihnen der Northwind.%1Support%2 zur Verfügung.")
        .param("%1", bold ? Text.valueOf("<c_strong>") : Text.NIL)
        .param("%2", bold ? Text.valueOf("</c_strong>") : Text.NIL)
        .build();
  }

  @NotNull
  private static UIText createCheckScriptsNotice() {
    return UIText.DE("Bitte prüfen Sie nach dem Einspielen der Datenbank, ob die Skripte korrekt funktionieren." +
        " Sollte es sich um von Northwind bereitgestellte Skripte handeln, " +
        "setzen Sie sich ggf. mit Ihrem Northwind-Consultant in Verbindung, um eine aktualisierte Version der Skripten zu erhalten.");
  }

}
