/*
 * Request and response message classes for the multi-element delete service. ExecuteRequest
 * validates that the incoming message declares the elementsToDelete table and holds a single row.
 * It then maps each URI path in that table to a loaded RQLHierarchyElement lazily, as the iterator
 * is consumed. ExecuteResponse declares the indelibleElementsContainer columns and, given an
 * iterator, writes one table row per element through IndelibleElementsContainer.
 * setIndelibleElementsIterator must be called before fillRowData.
 */
package com.calnolio.sarah.database.model.workspace.rql.service._message;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ln.base_data.num.Int32;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.ResourceUtil;
import calnolio.plaf.jre.service.res.messaging.ContractViolationException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.IndexField;
import calnolio.plaf.jre.service.res.messaging.Request;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;
import calnolio.plaf.jre.service.res.messaging.TableField;

import org.jetbrains.annotations.Nullable;

public abstract class _DeleteMultiElementRQLService {
  
  
  
  public static class ExecuteRequest implements Request {
    
    
    private static final DataField<URIPath> elementsToDeleteField = DataField.valueOf(
          "elementsToDelete", URIPath.TYPE, true);

    private static final IndexField elementsToDeleteIndexField = new IndexField(
          "elementsToDeleteIndex", true);

    private static final TableField elementsToDeleteTable = new TableField("elementsToDelete", 
          elementsToDeleteIndexField, new Field[] { elementsToDeleteField });
    
    /**
     * @return an iterator over the elements to delete
     * @throws ResourceException if the message does not contain the mandatory data
     */
    public Iterator<RQLHierarchyElement> getElementsToDeleteIterator() throws ResourceException {

      // A null iterator means the table data is absent, and that is reported as a mandatory-data
      // contract violation.
      final Iterator<URIPath> urlIterator =
            tableReader.getDataIterator(elementsToDeleteField);
      // The catch passes the exception through asResourceException, which returns it unchanged.
      try {
        
        if (urlIterator == null) {
          throw ContractViolationException.mandatoryDataMissing(elementsToDeleteField);
        }
      } catch (ResourceException e) {
        throw asResourceException(e);
      }

      return new Iterator<RQLHierarchyElement>() {
        @Override
        public boolean hasNext() {
          
          return urlIterator.hasNext();
        }

        @Override
        public RQLHierarchyElement next() {
          // Each element is loaded only when next is called. Iterator.next cannot throw checked
          // exceptions, so a load failure surfaces as an IllegalStateException wrapping the
          // ResourceException.
          final URIPath path = urlIterator.next();
          
          try {
            return ResourceUtil.loadResource(
                RQLHierarchyElement.class, path);
          } catch (ResourceException e) {
            throw new IllegalStateException(e);
          }
        }
      };
    }
    
    private final RequestReader reader;
    
    private final RequestReader tableReader;

    /**
     * The order matters: the declared table column is checked first, then the table reader is
     * taken for that table, and finally the message is required to contain a single row.
     */
    public ExecuteRequest(RequestReader reader) throws ResourceException {
      this.reader = reader;

      final List<Field> list = new LinkedList<>();
      addColumns(list);
      this.reader.checkColumns(list.toArray(new Field[list.size()]));
      tableReader = reader.getReader(elementsToDeleteTable);
      
      this.reader.checkSingleRow();
    }

    public boolean isReaderContentEmpty() {
      return reader.isReaderContentEmpty();
    }
    
    private static void addColumns(List<Field> list) {
      list.add(elementsToDeleteTable);
    }

    /**
     * Returns its argument as is.
     */
    private static ResourceException asResourceException(ResourceException e) {
      return e;
    }
  }
  
  
  
  public static class ExecuteResponse implements Response {
    
    public static class IndelibleElementsContainer implements Response {

      private static final DataField<URIPath> indelibleElementsField = DataField.valueOf(
          "indelibleElements", URIPath.TYPE, true);
      
      private static final IndexField indelibleElementsIndexField = new IndexField(
          "indelibleElementsIndex");

      private static final TableField indelibleElementsTableField = new TableField(
          "indelibleElementsContainer", indelibleElementsIndexField, new Field[] {
            indelibleElementsField });

      private final ResponseWriter tableWriter;

      /**
       * Row index written with each element, starting at 0 and increasing by one per call, so rows
       * are numbered 0, 1, 2 and so on.
       */
      private int rowIndex = 0;

      private IndelibleElementsContainer(ResponseWriter writer) {
        tableWriter = writer.getTableWriter();
      }

      /**
       * Writes one row's cells: the next row index and the element's path. A null element is
       * written as URIPath.NIL.
       */
      public void setRQLHierarchyElement(
              @Nullable RQLHierarchyElement rQLHierarchyElement) {
        tableWriter.setData(indelibleElementsIndexField, Int32
            .valueOf(rowIndex++));
        tableWriter.setData(indelibleElementsField, (rQLHierarchyElement == null) ? URIPath.NIL
            : rQLHierarchyElement.getPath());
      }

      /**
       * Does nothing, because rows are written by setRQLHierarchyElement as they are produced.
       */
      @Override
      public void fillRowData() {

      }

      private static void addColumns(List<Field> list) {
        list.add(indelibleElementsIndexField);
        list.add(indelibleElementsField);
      }
    }
    
    private final ResponseWriter writer;
    
    private final ResponseWriter tableWriter;
    
    
    private Iterator<? extends RQLHierarchyElement> indelibleElementsIterator;
    
    private final IndelibleElementsContainer indelibleElementsContainer;

    public ExecuteResponse(ResponseWriter writer) {
      this.writer = writer;
      tableWriter = writer.getTableWriter();
      // The container builds its own table writer from the same response writer.
      indelibleElementsContainer = new IndelibleElementsContainer(this.writer);

      final List<Field> list = new LinkedList<>();
      addColumns(list);
      this.writer.setColumns(list.toArray(new Field[list.size()]));
    }
    
    
    public void setIndelibleElementsIterator(
          Iterator<? extends RQLHierarchyElement> iterator) {
      this.indelibleElementsIterator = iterator;
    }

    /**
     * Writes all rows from the iterator, then the iterator is exhausted, so a second call writes
     * only an empty terminating row.
     */
    public void fillRowData() throws ResourceException {
      
      try {
        
        if (this.indelibleElementsIterator == null) {
          throw ContractViolationException
              .mandatoryDataMissing(IndelibleElementsContainer.indelibleElementsField);
        }
      } catch (ResourceException e) {
        throw asResourceException(e);
      }

      boolean more;
      // Each loop step writes one row, with write(more) telling whether another row follows. For
      // two elements A and B: set A, write(true); set B, write(false); stop. An empty iterator
      // still causes one write(false) with no cells set.
      do {
        more = false;
        if (this.indelibleElementsIterator.hasNext()) {
          final RQLHierarchyElement item = this.indelibleElementsIterator.next();

          this.indelibleElementsContainer.setRQLHierarchyElement(item);
          more = this.indelibleElementsIterator.hasNext();
        }
        tableWriter.write(more);
      } while (more);
    }

    /**
     * The response declares only the container's index and path columns.
     */
    private static void addColumns(List<Field> list) {

      IndelibleElementsContainer.addColumns(list);
    }

    private static ResourceException asResourceException(ResourceException e) {
      return e;
    }
  }
  
}
