package app;

public class Constantes {

    //propiedades del tablero, comunes a todos
    public static final byte vScroll = -1;
    public static final byte xTABLA = 6;
    public static final byte yTABLA = 6;
    public static final byte LADO = 9; //tamaño pixeles de cada lado
    /**
     * Half of LADO rounded up. Integer 9 / 2 would give 4, not 5.
     */
    public static final byte mLADO = 5; //mitad del tamaño en pixeles

    public static final byte incScroll = 5;
    //tamaño de la matriz en filas y columnas
    public static final short COLUMNAS = 22;
    /**
     * Together with COLUMNAS this gives a square grid of 22 x 22 = 484 cells.
     */
    public static final short FILAS = 22;

    //meta (arriba,avanza,r. guncho,turno) (sale por,entra por,sale por, entra por) (calle(camion), calle(turno), calle(turno) escoge, (turno juegadodos por cada salida))
    public static short meta[][] = { { 85, 108, 81, 85 }, { 81, 85, 85, 108 }, { 0, 1, 2, 1 }, { 0, 0, 0, 1 } };

    public static final byte xVirtual = 16; //recuadro virtual donde se muestra el movimiento
    public static final byte topeXDado = 80; //posicion dado aleatorio
    public static final byte yDado = 35; //posicion dado aleatorio
    public static final byte yTablej = 18; //mas altura para clip en Tablero
    public static final byte separacionPuntos = 9; //separacion entre numero y calle en globo de juego
}
