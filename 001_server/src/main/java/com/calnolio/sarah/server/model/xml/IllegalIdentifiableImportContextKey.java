/*
 * Each constant names one configuration conflict that stops a database import or update, and
 * generateMessage builds its German user message. Callers pass the number of affected objects.
 * Only QUOTED_BUSINESS_UNIT_REFERENCES reads that count, to choose singular or plural wording; the
 * other constants ignore it. Every call creates a new UITextBlockGlobalBuilder and returns it.
 * Several texts end with a colon or refer to accounts listed below, so the caller can append the
 * offending objects to the returned builder.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.identifiable.database.model.util.ImportHandlerKey;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UITextBlockGlobalBuilder;

import org.jetbrains.annotations.NotNull;

public enum IllegalIdentifiableImportContextKey implements ImportHandlerKey {

    /**
     * The message says the import failed because of inconsistent configuration in the consolidated
     * financial statements workspace. It has no list lead-in.
     */
    CONSOLIDATED_FINANCIAL_STATEMENT {
        @Override @NotNull
        public UITextBlockGlobalBuilder generateMessage(final int count) {
            final UITextBlockGlobalBuilder textBuilder = UITextBlockGlobalBuilder.create();
            textBuilder.append((Data) UIText.DE(
                    "Ihre Datenbank konnte nicht in den Finvara.Core importiert werden. Es gibt Unstimmigkeiten bei der Konfiguration im Arbeitsbereich 'Konzernabschlüsse'. Bitte kontaktieren Sie den Finvara-Support!"));
            return textBuilder;
        }

    }, DEFAULT_BUSINESS_EVENT {
        // The message has a general failure sentence, then a rule explanation that introduces a
        // list of offending auto-postings.
        @Override @NotNull
        public UITextBlockGlobalBuilder generateMessage(final int count) {
            final UITextBlockGlobalBuilder textBuilder = UITextBlockGlobalBuilder.create();
            textBuilder.append((Data) UIText.DE(
                    "Ihre Datenbank konnte nicht in den Finvara.Core importiert werden. Es gibt Unstimmigkeiten bei der Konfiguration von Geschäftsvorfällen. Bitte kontaktieren Sie den Finvara-Support!"));
            // Separates the general failure sentence from the rule explanation that follows.
            textBuilder.appendLines(2);
            // Built as a UITextBlock. Its embedded line break splits the rule (no auto-postings
            // for consolidation groups and statistics books) from the lead-in to the list.
            textBuilder.append((Data) UITextBlock.DE("Autobuchungen sind für Konsolidierungskreise und Statistikbücher nicht zulässig.\n" +
                    "Folgende Autobuchungen erfüllen mindestens eine dieser Bedingungen nicht:"));
            return textBuilder;
        }

    }, QUOTED_BUSINESS_UNIT_REFERENCES {
        @Override @NotNull
        public UITextBlockGlobalBuilder generateMessage(final int count) {
            final UITextBlockGlobalBuilder textBuilder = UITextBlockGlobalBuilder.create();
            // A count of 3 gives the plural "following cost centres" wording. A count of 1, 0 or
            // any negative value gives the singular wording.
            if (count > 1) {
                textBuilder.append((Data) UIText.DE(
                        "Ihre Datenbank kann nicht importiert werden, da im Arbeitsbereich 'Organisationselemente' unzulässige Konfigurationen existieren. Eine referenzierte Kostenstellengruppe darf keine quotierten Kostenstellen enthalten. Bitte heben Sie bei den folgenden Kostenstellen die Quotierung auf:"));
            } else {
                textBuilder.append((Data) UIText.DE(
                        "Ihre Datenbank kann nicht importiert werden, da im Arbeitsbereich 'Organisationselemente' unzulässige Konfigurationen existieren. Eine referenzierte Kostenstellengruppe darf keine quotierten Kostenstellen enthalten. Bitte heben Sie bei der folgenden Kostenstelle die Quotierung auf:"));
            }
            return textBuilder;
        }

    }, SALDO_SWITCH_ACCOUNT_ON_CURRENCY_DIFFERENCE_ACCOUNT {
        // This constant and the next mirror each other. Both report a failed update rather than a
        // failed import, and both point at accounts listed below.
        @Override @NotNull
        public UITextBlockGlobalBuilder generateMessage(final int count) {
            final UITextBlockGlobalBuilder textBuilder = UITextBlockGlobalBuilder.create();
            textBuilder.append((Data) UIText.DE(
                    "Das Update ist fehlgeschlagen, da fehlerhafte Konfigurationen vorliegen. Auf Delta-Währungskonten sind keine Saldowechsel erlaubt. Entfernen Sie den Saldowechsel auf den u. a. Konten oder wenden Sie sich an Ihren Finvara-Consultant."));
            return textBuilder;
        }

    }, CURRENCY_DIFFERENCE_ACCOUNT_ON_POSITION_SALDO_SWITCH_ACCOUNT {
        // The reverse of the previous conflict: a delta-currency account is configured on accounts
        // used for position balance switching.
        @Override @NotNull
        public UITextBlockGlobalBuilder generateMessage(final int count) {
            final UITextBlockGlobalBuilder textBuilder = UITextBlockGlobalBuilder.create();
            textBuilder.append((Data) UIText.DE(
                    "Das Update ist fehlgeschlagen, da fehlerhafte Konfigurationen vorliegen. Auf Konten für den Positionssaldowechsel ist die Konfiguration von Delta-Währungskonten nicht erlaubt. Entfernen Sie das Delta-Währungskonto auf den u. a. Konten oder wenden Sie sich an Ihren Finvara-Consultant."));
            return textBuilder;
        }

    };

    /**
     * Every constant must override this. Implementations return a non-null builder and may ignore
     * count.
     */
    @NotNull
    public abstract UITextBlockGlobalBuilder generateMessage(final int count);
}
