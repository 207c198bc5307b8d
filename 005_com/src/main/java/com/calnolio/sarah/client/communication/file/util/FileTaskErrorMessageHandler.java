/*
 * Turns the result of a file task, with its optional exception, into a FileTaskErrorMessage and
 * shows such messages one at a time or together in a single dialog. getErrorMessageBy builds a
 * message and uses the title as its text when no other text was set. summarizeUploadDeniedMessages
 * can fold all refused uploads into one message before showErrorMessagesAtOnce shows the
 * collection. repeatFileTask offers a retry only when the file was already open and a UI context
 * is given. No state is kept between calls.
 */
package com.calnolio.sarah.client.communication.file.util;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the results of failed file tasks into error messages and shows them to the user.
 */
public class FileTaskErrorMessageHandler {

    /**
     * @param exception the exception of the task's failure, null if there was none.
     * @return the error message for the result of a file task, empty if the task succeeded.
     */
    @NotNull
    public Optional<FileTaskErrorMessage> getErrorMessageBy(@NotNull FileTaskResult fileTaskResult, @Nullable Exception exception, @NotNull Data title,
            @NotNull Path file) {
        // String.valueOf turns a path without a name element, for which getFileName returns null,
        // into the text "null" instead of throwing.
        Text fileName = Text.safeValueOf(String.valueOf(file.getFileName()));
        // The message is built before the switch, although SUCCEED and an EMPTY result without an
        // exception drop it; each case only sets the text and the stack-trace flag.
        FileTaskErrorMessage errorMessage = new FileTaskErrorMessage(title, exception, fileTaskResult);
        switch (fileTaskResult) {
        case SUCCEED:
            return Optional.empty();
        case EMPTY:
            // an empty result counts as failure only if an exception comes with it
            if (exception == null) {
                return Optional.empty();
            }
            // An EMPTY result that comes with an exception is treated like the IO and server
            // errors below: the text comes from the exception and the dialog shows the stack
            // trace.
            errorMessage.updateMessageFromException();
            errorMessage.setStackTraceForDialog(true);
            break;
        case FILE_IS_TO_BIG:
            errorMessage.setMessage(UIText.textDE("Die Datei '%1' ist zu groß.").param("%1", fileName).build());
            break;
        case FILE_NOT_EXISTS:
            errorMessage.setMessage(UIText.textDE("Die Datei '%1' existiert nicht.").param("%1", fileName).build());
            break;
        case FILE_ALREADY_OPEN_ERROR:
            errorMessage.setMessage(UIText.textDE("Die Datei '%1' ist bereits geöffnet oder kann nicht geschrieben werden.")
                    .param("%1", fileName).build());
            break;
        case UPLOAD_NOT_ALLOWED:
            errorMessage.setMessage(UIText.textDE("Das Hochladen der Datei '%1' ist nicht erlaubt.").param("%1", fileName).build());
            break;
        // IO_ERROR, SERVER_ACCESS_ERROR and any result not listed above all take their text from
        // the exception.
        case IO_ERROR:
        case SERVER_ACCESS_ERROR:
        default:
            errorMessage.updateMessageFromException();
            errorMessage.setStackTraceForDialog(true);
            break;
        }
        // A message left null by any case is replaced by the title, so the caller gets a text
        // whenever the title is not null.
        if (errorMessage.getMessage() == null) {
            errorMessage.setMessage(title);
        }
        return Optional.of(errorMessage);
    }

    /**
     * Asks the user whether a download that failed because the target file is open is to be tried again.
     *
     * @return true if the task is to run once more.
     */
    public boolean repeatFileTask(@Nullable FileTaskResult fileTaskResult, @Nullable UIContext uiContext, @NotNull Path file) {
        // Without a UI context there is no window to ask from, so no retry is offered; every other
        // failure is never retried.
        if (fileTaskResult != FileTaskResult.FILE_ALREADY_OPEN_ERROR || uiContext == null) {
            return false;
        }
        return LNOptionPane.showYesNoDialog(uiContext.getXWindow(),
                UIText.DE("Datei geöffnet"),
                UIText.textDE("Die Datei '%1' ist bereits geöffnet. Bitte schließen Sie die Datei. Nochmal versuchen?")
                        .param("%1", Text.safeValueOf(String.valueOf(file.getFileName()))).build());
    }

    public void showErrorMessage(@Nullable UIContext uiContext, @NotNull FileTaskErrorMessage errorMessage) {
        // Same fallback as in getErrorMessageBy: use the title when the message has no text.
        Data message = errorMessage.getMessage() != null ? errorMessage.getMessage() : errorMessage.getTitle();
        // The exception dialog needs both the flag and an exception; otherwise a plain error pane
        // is shown, with no parent window when there is no context.
        if (errorMessage.isStackTraceForDialog() && errorMessage.getException() != null) {
            LNExceptionDialogCreator.newDialog(uiContext)
                    .withTitle(errorMessage.getTitle())
                    .withMessage(message)
                    .withThrowable(errorMessage.getException())
                    .show();
        } else {
            LNOptionPane.showErrorMessage(uiContext == null ? null : uiContext.getXWindow(), errorMessage.getTitle(), message);
        }
    }

    /**
     * Shows the messages in one dialog, one message a line.
     */
    public void showErrorMessagesAtOnce(@Nullable UIContext uiContext, @NotNull Collection<FileTaskErrorMessage> errorMessages) {
        if (errorMessages.isEmpty()) {
            return;
        }
        // A single message goes through showErrorMessage so it keeps its exception dialog; joined
        // messages lose their stack traces.
        if (errorMessages.size() == 1) {
            showErrorMessage(uiContext, errorMessages.iterator().next());
            return;
        }
        StringBuilder text = new StringBuilder();
        for (FileTaskErrorMessage errorMessage : errorMessages) {
            Data message = errorMessage.getMessage() != null ? errorMessage.getMessage() : errorMessage.getTitle();
            // The newline goes only between entries, so the messages a, b and c give "a\nb\nc";
            // the dialog title is the title of the first message in iteration order.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(message.toString());
        }
        LNOptionPane.showErrorMessage(uiContext == null ? null : uiContext.getXWindow(),
                errorMessages.iterator().next().getTitle(), Text.safeValueOf(text.toString()));
    }

    /**
     * Replaces the messages of refused uploads by one message naming the refused file types; the other messages
     * stay as they are.
     */
    @NotNull
    public Collection<FileTaskErrorMessage> summarizeUploadDeniedMessages(@NotNull Collection<FileTaskErrorMessage> errorMessages,
            @NotNull Collection<String> deniedExtensions) {
        // The summary goes first and the other messages follow in input order; without any refused
        // upload the result is just a copy of the input.
        List<FileTaskErrorMessage> result = new ArrayList<>();
        FileTaskErrorMessage firstDenied = null;
        for (FileTaskErrorMessage errorMessage : errorMessages) {
            if (errorMessage.getFileTaskResult() == FileTaskResult.UPLOAD_NOT_ALLOWED) {
                if (firstDenied == null) {
                    firstDenied = errorMessage;
                }
            } else {
                result.add(errorMessage);
            }
        }
        if (firstDenied != null) {
            // Only the first refused message's title and exception are kept; the text joins the
            // extensions with ", ", so exe and bat give "exe, bat".
            FileTaskErrorMessage summary = new FileTaskErrorMessage(firstDenied.getTitle(), firstDenied.getException(),
                    FileTaskResult.UPLOAD_NOT_ALLOWED);
            summary.setMessage(UIText.textDE("Das Hochladen von Dateien der Typen '%1' ist nicht erlaubt.")
                    .param("%1", Text.safeValueOf(String.join(", ", deniedExtensions))).build());
            result.add(0, summary);
        }
        return result;
    }
}
