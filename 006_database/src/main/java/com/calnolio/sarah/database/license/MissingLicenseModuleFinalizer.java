/*
 * Collects license-module problems found while restoring an XML backup and, once the import is
 * finalized, rejects the restore with one user-facing error that lists them all. getOrCreate keeps
 * a single instance in XMLRestoreContext under a private enum key; the first call also adds it to
 * the global XMLImportFinalizer. Import code reports each object that needs unlicensed modules
 * through addLicenseModuleProblem. execute, run as a finalizer, throws IllegalUserActionException
 * if at least one problem was recorded and does nothing otherwise.
 */
package com.calnolio.sarah.database.license;

import com.calnolio.identifiable.database.model.util.ImportHandlerKey;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public final class MissingLicenseModuleFinalizer implements XMLImportFinalizer.Finalizer
{
  private final static UIText licenseDeniedHeader
      = UIText.DE("Ihre Lizenz lässt das Einspielen dieser Datensicherung nicht zu:");
  private final static UIText contactSupportText
      = UIText.DE("Bitte kontaktieren Sie den Acme.Support!");

  // key under which the single finalizer instance is registered in the restore context
  private enum MissingLicenseModuleKey implements ImportHandlerKey {
    THE_CHOOSEN_ONE_MISSING_LICENSE_MODULE_KEY
  }

  @NotNull
  public static MissingLicenseModuleFinalizer getOrCreate()
  {
    // Looks up an instance already stored under the enum key; the cast assumes nothing else is
    // stored under that key.
    final MissingLicenseModuleFinalizer importHandler
        = (MissingLicenseModuleFinalizer) XMLRestoreContext.getImportHandlerFor(
        MissingLicenseModuleKey.THE_CHOOSEN_ONE_MISSING_LICENSE_MODULE_KEY);

    // Only on the first call is a new instance stored in the context and added to the global
    // finalizer, so later calls reuse it and execute is registered once.
    if (importHandler == null) {
      final MissingLicenseModuleFinalizer newImportHandler = new MissingLicenseModuleFinalizer();
      XMLRestoreContext.putImportHandler(
          MissingLicenseModuleKey.THE_CHOOSEN_ONE_MISSING_LICENSE_MODULE_KEY, newImportHandler);
      XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(newImportHandler);
      return newImportHandler;
    }
    return importHandler;
  }

  private final List<UITextBlock> problems;

  public MissingLicenseModuleFinalizer()
  {
    problems = new ArrayList<>();
  }

  public void addLicenseModuleProblem(@NotNull Data typeOfObject, @NotNull Data identifiableName,
      @NotNull List<LicenseModule> missingLicenses)
  {
    final UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
    // Each problem starts with a newline and a dash, so joining the problems with Text.NIL in
    // execute gives one bullet line per object.
    builder.append("\n- ");
    builder.append(UITextBlock.textDE("%1: ").param("%1", typeOfObject).build());
    builder.append(identifiableName).append(" (");
    // The technical names of the missing modules are joined with ", ", so two modules A and B read
    // "(A, B)".
    builder.append(UITextBlockGlobalBuilder.join(missingLicenses.stream()
            .map(LicenseModule::getTechnicalName).collect(Collectors.toList()),
        Text.valueOf(", ")));
    builder.append(")");

    final UITextBlock problem = builder.toUITextBlock();
    // The same problem built twice, such as an object reported again with the same modules, is
    // kept only once; this relies on UITextBlock equality.
    if (!problems.contains(problem)) {
      problems.add(problem);
    }
  }

  @Override
  public void execute()
  {
    if (!problems.isEmpty()) {
      // The message is the header, then the bullet lines, then a newline and the support text.
      throw new IllegalUserActionException(UITextBlock.textGlobal("%1%2\n%3")
          .param("%1", licenseDeniedHeader)
          .param("%2", UITextBlockGlobalBuilder.join(problems, Text.NIL))
          .param("%3", contactSupportText).build());
    }
  }
}
