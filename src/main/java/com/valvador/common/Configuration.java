package com.valvador.common;

public class Configuration {

    public static final String APP_NAME = "fotoestudiofotometro";
    /**
     * Decimal degrees; the negative longitude below means west of Greenwich.
     */
    public static final Double LATITUDE = 40.322896;    //Coordenada Latitud donde se encuentra el establecimiento.
    public static final Double LONGITUDE = -3.770573;   //Coordenada Longitud donde se encuentra el establecimiento.
    public static final String FIREBASE_KEY =  "YOUR_FIREBASE_SERVER_KEY";

    /**
     * Indexed from Sunday (0) to Saturday (6), so it must keep exactly seven entries in this
     * order; true marks a day open for bookings.
     */
    public static final Boolean[] DAYS_AVAILABLES = {
              /* DOMINGO */  false,
              /* LUNES */    true,
              /* MARTES */   true,
              /* MIERCOLES*/ true,
              /* JUEVES*/    true,
              /* VIERNES    */true,
              /* SABADOS */  false
    };

    public static final String NOMBRE_ESTABLECIMIENTO = "Estudio Ejemplo";   //Nombre del establecimiento.
    /**
     * Times use 24-hour HH:mm. The first shift closes at 14:00, before the second opens at 17:00,
     * which leaves a three-hour break between the two shifts.
     */
    public static final String TURNO1_HORA_INICIO = "10:00";    //HH:mm
    public static final String TURNO1_HORA_FIN = "14:00";       //HH:mm
    public static final String TURNO2_HORA_INICIO = "17:00";    //HH:mm
    public static final String TURNO2_HORA_FIN = "20:30";       //HH:mm
    public static final String TELEFONO = "900000000";          //Teléfono de contacto del establecimiento.

    public static final String USER_ADMIN = "admin@estudio.example";      //USER Administrador de la app.

    public static final boolean HAS_MENU_RESERVAS = true;       //TRUE : Mostrar menú de Reservas. //FALSE : Ocultar menú de Reservas.
    public static final boolean HAS_MENU_PROMOCIONES = true;    //TRUE : Mostrar menú de Promociones. //FALSE : Ocultar menú de Promociones.
    public static final boolean HAS_MENU_OFERTAS = true;        //TRUE : Mostrar menú de Ofertas. //FALSE : Ocultar menú de Ofertas.

    public static final String HOME_OPTION_1_TITLE = "Tienda";    //Título de la opción 1 en la página principal.
    public static final String HOME_OPTION_2_TITLE = "Promociones";    //Título de la opción 2 en la página principal.

    public static final int INTERVAL_IN_MINS = 60;   //Tiempo mínimo en minutos que debe de quedar disponible para que una persona pueda realizar una reserva.
    public static final int MAX_RESERVAS = 1;       //Número máximo de reservas por usuario.

    public static final Boolean HAS_COMMENTS = false;   //TRUE - Muestra el apartado de comentarios en la página principal.
                                                        //FALSE - Oculta el apartado de comentarios en la página principal.
}
