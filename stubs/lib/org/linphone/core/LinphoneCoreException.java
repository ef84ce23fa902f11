/*
 * Stand-in for liblinphone's Java binding (org.linphone, outside code no registry serves here):
 * the checked exception its core throws on a malformed account.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception
{
    public LinphoneCoreException(String message)
    {
        super(message);
    }
}
