/*
 * Exception for an operation type that is not defined on the target resource. Its message is a
 * German UI text block in which %1 becomes the resource name and %2 the operation type's toString.
 */
package com.calnolio.sarah.servlet.web.res;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.exceptions.ResourceException;

public class OperationNotDefinedException extends ResourceException
{
    public OperationNotDefinedException(ContainerResourceDefinition resourcedef, OperationType operationType)
    {
        super((Data) UITextBlock.textDE("Für die Ressource '%1' ist die Operation '%2' nicht definiert!")
                .param("%1", (Data) resourcedef.getName())
                .param("%2", (Data) Text.valueOf(operationType.toString()))
                .build());
    }
}
