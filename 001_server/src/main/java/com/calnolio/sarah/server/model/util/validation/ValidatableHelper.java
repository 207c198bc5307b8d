/*
 * Turns the warnings a Validatable writes into a fresh list into display forms: a document of
 * warning paragraphs, a symbol with a warning overlay, or a gray row format.
 */
package com.calnolio.sarah.server.model.util.validation;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class ValidatableHelper {
	private ValidatableHelper() {}
	
	/**
	 * Validation runs anew on each call, and with no warnings the document has no blocks.
	 */
	public static MediaDocument createValidationDocument(final Validatable validatable) {
		List<Data> messageStack = new ArrayList<>();
		validatable.validateNode(messageStack);
		MediaDocument validationDoc = new MediaDocument();
		for (Data s : messageStack) {
			validationDoc.addBlock(new ParagraphBlock(
					new TextContent(s, "c_warning")));
		}
		return validationDoc;
	}

	/**
	 * Any warning at all swaps the plain symbol for a cascade of the symbol and the small warning
	 * icon.
	 */
	public static Symbol createWarningSymbol(final Validatable validatable, @NotNull final Symbol symbol) {
		List<Data> messageStack = new ArrayList<>();
		validatable.validateNode(messageStack);
		if (messageStack.isEmpty())
			return symbol;
		else
			return Symbol.createCascadingSymbol(new Symbol[]{symbol, Symbol.SMALL_WARNING_16});
	}

	/**
	 * The original format is kept only when validation yields no message.
	 */
	public static int createWarningRowFormatID(final Validatable validatable, final int originalRowFormatID) {
		List<Data> messageStack = new ArrayList<>();
		validatable.validateNode(messageStack);
		if (messageStack.isEmpty())
			return originalRowFormatID;
		else
			return Resources.FORMAT_CONTENT_GRAY;
	}

}
