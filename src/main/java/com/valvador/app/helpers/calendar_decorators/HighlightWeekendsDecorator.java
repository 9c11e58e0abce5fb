/*
 * A calendar decorator. The calendar view asks shouldDecorate about each day and applies
 * decorate's background to the days it accepts; here those are the days whose DAY_OF_WEEK is
 * Saturday or Sunday, whatever the week's first day.
 */
package com.valvador.app.helpers.calendar_decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Gives Saturdays and Sundays a plain background.
 */
public class HighlightWeekendsDecorator implements DayViewDecorator {

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int dayOfWeek = day.getCalendar().get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33C62828")));
    }
}
