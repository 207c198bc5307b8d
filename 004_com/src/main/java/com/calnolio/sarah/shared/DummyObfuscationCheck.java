package com.calnolio.sarah.shared;

/**
 * Dummy class to check whether obfuscation is working as intended: the private inner class may be obfuscated,
 * the public inner class should keep its name.
 */
public class DummyObfuscationCheck
{
   private class PrivateObfuscationCheck
   {

   }

   public class IShouldBeFoundEvenInObfuscatedCode
   {

   }
}
