// Stand-in for the maker's library com.calnolio.exam: ExamApp, kept in memory.
package com.calnolio.exam.client;

public class ExamApp {
}
