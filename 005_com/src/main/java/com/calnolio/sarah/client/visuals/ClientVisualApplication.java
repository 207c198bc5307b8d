/*
 * Minimal visual application for the client: it keeps registered frames in insertion order, hands
 * out the shared clipboard from ClipboardService and holds an active-window property that starts
 * as null; start does nothing.
 */
package com.calnolio.sarah.client.visuals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.ui_clipboard.api.Clipboard;
import ln.ui_clipboard.api.ClipboardService;
import ln.ui_node.window.UIWindow;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.VisualApplication;

import org.jetbrains.annotations.NotNull;

public class ClientVisualApplication implements VisualApplication
{

  private final List<UIFrame> registeredFrames;

  private final ObjectProperty<UIWindow> activeWindow = new SimpleObjectProperty<>(null);

  public ClientVisualApplication()
  {
    // Duplicates are not rejected, and deregisterFrame removes only the first matching entry.
    registeredFrames = new ArrayList<>();
  }

  @Override
  public void start()
  {
  }

  @Override
  public Clipboard getClipboard()
  {
    return ClipboardService.get().getClipboard();
  }

  @Override
  public void registerFrame(@NotNull UIFrame uiFrame)
  {
    registeredFrames.add(uiFrame);
  }

  @Override
  public void deregisterFrame(@NotNull UIFrame uiFrame)
  {
    registeredFrames.remove(uiFrame);
  }

  @Override
  public List<UIFrame> getRegisteredFrames()
  {
    // Read-only view over the live list, so later registrations show through it but callers cannot
    // modify it.
    return Collections.unmodifiableList(registeredFrames);
  }

  @Override
  public ObjectProperty<UIWindow> propActiveWindow()
  {
    return activeWindow;
  }
}
