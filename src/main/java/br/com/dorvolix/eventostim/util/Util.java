package br.com.dorvolix.eventostim.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.dorvolix.eventostim.BitmapPool;
import br.com.dorvolix.eventostim.model.Separador;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static final String MASCARA_DATA_DDMMAAAA_HHMM = "dd/MM/yyyy HH:mm";
    public static final String MASCARA_DATA_AAAAMMDD_SEM_BARRAS = "yyyyMMdd";
    public static final String MASCARA_DATA_AAAAMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss";
    public static final String MASCARA_DATA_HHMM = "HH:mm";
    public static final String MASCARA_DATA_DDMMAAAA = "dd/MM/yyyy";
    public static final String MASCARA_DATA_DDMM = "dd/MM";
    public static final String MASCARA_DATA_DDMMAA_HHMM = "dd/MM/yy HH:mm";
    public static final String MASCARA_DATA_DDMMM = "dd MMM";

    /**
     * Método Converter String para Date
     *
     * @param dataString
     * @param mascara
     * @return
     */
    public static Date getDate(String dataString, String mascara) {
        SimpleDateFormat sdf;
        Date date = null;

        try {
            if ((dataString != null) && (dataString.length() > 0) && (!dataString.equals("null"))) {
                sdf = new SimpleDateFormat(mascara);
                date = sdf.parse(dataString);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String getDateString(Date data, String mascara) {
        String dataString = null;

        try {
            if (data != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(mascara);
                dataString = sdf.format(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataString;
    }

    public static boolean isNotNull(JSONObject jObj, String campo) throws JSONException {

        return jObj != null && jObj.has(campo) && !"null".equals(jObj.getString(campo));

    }

    /**
     * Método Preenche uma String com Separadores
     *
     * @param text
     * @param quantCaracteres
     * @param separadores
     * @return String
     */
    public static String padString(String text, int quantCaracteres, List<Separador> separadores) throws Exception {
        int nInitLen = text.length(), charStartIdx = 0;
        String newText = "";
        boolean hasCharacters = true;
        int nCont = 0;
        do {
            for (Separador s : separadores) {
                if (s.getPosicao() == nCont) {
                    newText += s.getCaracter();
                    nCont++;
                    break;
                }
            }

            if (charStartIdx < quantCaracteres) {
                if (charStartIdx < nInitLen) {
                    newText += text.substring(charStartIdx, charStartIdx + 1);
                }
            }

            nCont++;
            charStartIdx++;
            if (charStartIdx >= nInitLen) {
                hasCharacters = false;
            }

        } while (hasCharacters);
        return newText;
    }

    /**
     * Método retorna a posição dos separadores, , - . / () dentro da String
     *
     * @param text
     * @return List<Separador>
     */
    public static List<Separador> posicaoSeparadoresTexto(String text) {

        List<Separador> lista = new ArrayList<Separador>();
        Separador separador = null;
        for (int i = 0; i < text.length(); i++) {
            if (text.substring(i, i + 1).equals(",") || text.substring(i, i + 1).equals(".") || text.substring(i, i + 1).equals("-") || text.substring(i, i + 1).equals("/") || text.substring(i, i + 1).equals("(") || text.substring(i, i + 1).equals(")")) {
                separador = new Separador(i, text.substring(i, i + 1));
                lista.add(separador);
            }
        }

        return lista;
    }

    /**
     * Método retorna o tamanho máximo da String
     *
     * @param strText
     * @return int
     */
    public static int tamanhoMaximo(String strText) {
        if (strText != null) {
            return removeCaracteresEspeciais(strText).length();
        } else {
            return 0;
        }
    }

    /**
     * Método Remove Caracteres Especiais de uma String
     *
     * @param strText
     * @return String
     */
    public static String removeCaracteresEspeciais(String strText) {
        if (strText != null) {
            String strPadrao[] = {"\\.", ",", "-", ":", "\\(", "\\)", "ª", "\\|", "\\\\", "°", "\\/"};
            for (int nCont = 0; nCont < strPadrao.length; nCont++) {
                strText = strText.replaceAll(strPadrao[nCont], "");
            }
        }

        return strText;
    }

    /**
     * Método Remove Todas as letras (Mantém somente os números)
     *
     * @param strN
     * @return String
     */
    public static String somenteNumeros(String strN) {
        if (strN != null && strN.length() > 0) {
            return strN.replaceAll("[^0123456789]", "");
        } else {
            return "";
        }
    }

    public static int getColorResources(Context context, int id) {
        int color = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getResources().getColor(id, context.getTheme());
        } else {
            color = context.getResources().getColor(id);
        }
        return color;
    }

    /**
     * Método Verifica se o valor CPF é válido
     *
     * @param cpf
     * @return boolean
     */
    public static boolean isCPFValido(String cpf) {
        boolean isCPFValido = false;
        if (cpf == null) {
            return isCPFValido;
        }
        cpf = Util.somenteNumeros(cpf);

        if ((cpf.length() != 11) || isCPFPadrao(cpf)) {
            isCPFValido = false;
        } else {
            int soma = 0, peso = 10;
            for (int i = 0; i < 9; i++) {
                soma += Integer.parseInt(cpf.substring(i, i + 1)) * peso--;
            }
            int digito1 = (soma % 11) < 2 ? 0 : 11 - (soma % 11);
            if (Integer.parseInt(cpf.substring(9, 10)) != digito1) {
                isCPFValido = false;
            } else {
                soma = 0;
                peso = 11;
                for (int i = 0; i < 10; i++) {
                    soma += Integer.parseInt(cpf.substring(i, i + 1)) * peso--;
                }
                int digito2 = (soma % 11) < 2 ? 0 : 11 - (soma % 11);
                if (Integer.parseInt(cpf.substring(10, 11)) != digito2) {
                    isCPFValido = false;
                } else isCPFValido = true;
            }
        }

        return isCPFValido;
    }

    private static boolean isCPFPadrao(String cpf) {
        return cpf.equals("11111111111") || cpf.equals("22222222222") || cpf.equals("33333333333") ||
                cpf.equals("44444444444") || cpf.equals("55555555555") || cpf.equals("66666666666") ||
                cpf.equals("77777777777") || cpf.equals("88888888888") || cpf.equals("99999999999") || cpf.equals("00000000000");
    }

    /**
     * Método verifica se o vídeo está em modo retrato
     *
     * @param context
     * @param videoUri
     * @return boolean
     */
    public static boolean isVideoPortrait(Context context, Uri videoUri) throws IOException {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(context, videoUri);
        String rotation = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("Rotation", "-------------------------------   " + rotation);
        }
        metaRetriever.release();

        if (Constantes.ROTACAO_90.equals(rotation) || Constantes.ROTACAO_270.equals(rotation)) {
            return true;
        }

        return false;
    }

    public static boolean isVideoPortrait(String videoUri) throws IOException {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(videoUri);
        String rotation = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("Rotation", "-------------------------------   " + rotation);
        }
        metaRetriever.release();

        if (Constantes.ROTACAO_90.equals(rotation) || Constantes.ROTACAO_270.equals(rotation)) {
            return true;
        }

        return false;
    }

    /**
     * Método retorna se o vídeo está dentro do tempo permitido
     *
     * @param activity
     * @param uri
     * @return boolean
     */
    public static boolean isVideoTamanhoPermitido(Activity activity, Uri uri) {

        MediaPlayer mp = MediaPlayer.create(activity, uri);
        int duration = mp.getDuration();
        mp.release();
        if (duration > 0) {
            duration = (duration + 59999) / 60000; //conversão milisegundos para minutos, arredondando para cima
        }

        Log.d("isVideoTamanhoPermitido", "Duração do vídeo: " + duration);

        return duration <= 15;
    }

    /**
     * Método retorna se o vídeo precisa ser aplicado compressão
     *
     * @param activity
     * @param uri
     * @return boolean
     */
    public static boolean isComprimirVideo(Activity activity, Uri uri) throws IOException {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(activity, uri);

        int height = 0, width = 0;
        try {
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } catch (Exception e) {
            e.printStackTrace();
            height = 0;
            width = 0;
        }
        retriever.release();

        Log.d("isComprimirVideo", "arquivo: " + uri.getPath() + " - height: " + height + " - width: " + width);

        if (height > Constantes.HEIGHT_MINIMO_COMPRIMIR_VIDEO && width > Constantes.WIDTH_MINIMO_COMPRIMIR_VIDEO) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Método retorna o caminho aonde sera salvo o arquivo da foto
     *
     * @param context
     * @return String
     */
    @NonNull
    public static String getCaminhoArquivoFoto(Context context) throws Exception {
        String dateString = getDateString(Calendar.getInstance().getTime(), MASCARA_DATA_AAAAMMDD_SEM_BARRAS);

        return context.getExternalFilesDir(null) + "/" + dateString + "_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Método retorna o caminho aonde será salvo o arquivo do vídeo
     *
     * @param context
     * @return String
     */
    public static String getCaminhoArquivoVideo(Context context) throws Exception {

        File mediaStorageDir = new File(context.getExternalFilesDir(null) + "/");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        String caminhoVideo = getCaminhoVideo();

        return new File(mediaStorageDir, caminhoVideo).getAbsolutePath();
    }

    /**
     * Método retorna o caminho na pasta de downloads onde será salva a imagem
     *
     * @return String
     * @throws Exception
     */
    public static String getCaminhoImagem() throws Exception {
        String dateString = getDateString(Calendar.getInstance().getTime(), MASCARA_DATA_AAAAMMDD_SEM_BARRAS);

        return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + dateString + "_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Método retorna o nome do arquivo do vídeo a ser salvo no dispositivo
     *
     * @return
     * @throws Exception
     */
    public static String getCaminhoVideo() throws Exception {
        String dateString = getDateString(Calendar.getInstance().getTime(), MASCARA_DATA_AAAAMMDD_SEM_BARRAS);
        return dateString + "_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Método reciclar o conteúdo do objeto Bitmap
     *
     * @param image
     */
    public static void reciclaBitmap(Bitmap image) {
        if (image != null) {
            image.recycle();

            Log.d("ReciclaBitmap", "********************** reciclando bitmap");
        }
    }

    /**
     * Método compacta o tamanho da imagem de acordo com a largura e altura definidos
     *
     * @param bitmap
     * @param larguraMax
     * @param alturaMax
     * @return
     * @throws Exception
     */
    public static Bitmap compactaImagem(Bitmap bitmap, int larguraMax, int alturaMax) throws Exception {
        Bitmap resizedBitmap = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();

            int height = bitmap.getHeight();

            float bitmapRatio;
            if (width >= height) {
                bitmapRatio = (float) larguraMax / (float) width;
            } else {
                bitmapRatio = (float) alturaMax / (float) height;
            }
            width = Math.round(width * bitmapRatio);
            height = Math.round(height * bitmapRatio);

            resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

            Log.d("Compacta Imagem", "TAMANHO ORIGINAL STRING  " + bitmap.getWidth() + " - " + bitmap.getHeight());
            Log.d("Compacta Imagem", "TAMANHO STRING COMPACTADA  " + width + " - " + height);
        }

        return resizedBitmap;
    }

    /**
     * Método compacta o tamanho da imagem de acordo com a largura e altura definidos
     *
     * @param path
     * @param larguraEsperada
     * @param alturaEsperada
     * @return
     * @throws Exception
     */
    public static Bitmap compactaImagem(String path, int larguraEsperada, int alturaEsperada) throws Exception {
        //Decodifica o arquivo de imagem
        Bitmap originalBitmap = BitmapFactory.decodeFile(path);
        Bitmap resizedBitmap = null;
        if (originalBitmap != null) {

            resizedBitmap = rotacionaBitmap(path, originalBitmap);
        }

        Bitmap imagemCompactada = compactaImagem(resizedBitmap, larguraEsperada, alturaEsperada);

        // Bitmap returns its source when nothing changes (no rotation, already at the size), so
        // the bitmap handed back is not recycled.
        if (resizedBitmap != imagemCompactada) reciclaBitmap(resizedBitmap);
        if (originalBitmap != imagemCompactada) reciclaBitmap(originalBitmap);
        return imagemCompactada;
    }

    /**
     * Método rotaciona imagens em 90, 180 ou 270 graus
     *
     * @param path
     * @param bitmap
     * @return
     * @throws Exception
     * @throws OutOfMemoryError
     */
    private static Bitmap rotacionaBitmap(String path, Bitmap bitmap) throws Exception, OutOfMemoryError {
        Bitmap rotatedBitmap;
        int rotation = exifToDegrees(path);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        Log.d("Imagem rotacionada", "TAMANHO STRING  " + bitmap.getWidth() + " - " + bitmap.getHeight());

        return rotatedBitmap;
    }

    /**
     * Método calcula o fator de escala na dimensão original da imagem ao trabalhar com Bitmap
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculaTamanhoBitmap(BitmapFactory.Options options,
                                           int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        try {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {

                // Calcula o fator de escala com base na menor dimensão da imagem

                if (width > height) {
                    inSampleSize = Math.round((float) height / (float) reqHeight);
                } else {
                    inSampleSize = Math.round((float) width / (float) reqWidth);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inSampleSize;
    }

    /**
     * Método retorna os graus de rotação da imagem selecionada
     *
     * @param caminho
     * @return
     */
    public static int exifToDegrees(String caminho) {
        try {
            ExifInterface exif = new ExifInterface(caminho);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Método rotaciona a imagem e salva com qualidade JPEG reduzida,
     * retornando o caminho original em caso de falha
     *
     * @param caminhoImagem
     * @param context
     * @return
     * @throws Exception
     */
    public static String getImagemComprimida(String caminhoImagem, Context context) throws Exception {
        if (caminhoImagem != null) {
            try {
                String caminhoArquivoFoto = getCaminhoArquivoFoto(context);
                Log.d("getImagemComprimida", "Caminho foto: " + caminhoArquivoFoto);

                Bitmap imagemBitmap = BitmapFactory.decodeFile(caminhoImagem);

                //rotaciona conforme a orientação da imagem
                Bitmap compressedBitmap = rotacionaBitmap(caminhoImagem, imagemBitmap);

                Log.d("CompressaoImagem", "Imagem normal: " + imagemBitmap.getWidth() + " - " + imagemBitmap.getHeight() + " - " + imagemBitmap.getDensity());

                // Opened only once the image is decoded and rotated, so a failure there leaves no
                // open stream nor empty file behind.
                FileOutputStream fos = new FileOutputStream(caminhoArquivoFoto);
                //Salva a imagem comprimida em arquivo
                compressedBitmap.compress(Bitmap.CompressFormat.JPEG, Constantes.COMPRESSAO_FOTO, fos);

                fos.flush();
                fos.close();

                reciclaBitmap(imagemBitmap);
                reciclaBitmap(compressedBitmap);

                return caminhoArquivoFoto;
            } catch (FileNotFoundException | NullPointerException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();

                BitmapPool.getInstance().clearAll();

                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
            }
            return caminhoImagem;
        }
        return null;
    }

    /**
     * Método retorna o caminho após salvar a imagem no dispositivo onde será salvo o arquivo
     *
     * @param file
     * @return String
     */
    public static String salvaImagemDispositivo(File file) {
        String caminhoImagem = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);

            // Copia o conteúdo binário da imagem
            ByteArrayOutputStream conteudo = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = inputStream.read(buffer)) != -1) {
                conteudo.write(buffer, 0, lidos);
            }
            inputStream.close();

            caminhoImagem = getCaminhoImagem();

            FileOutputStream outputStream = new FileOutputStream(caminhoImagem);
            outputStream.write(conteudo.toByteArray());
            outputStream.flush();
            outputStream.close();

            return caminhoImagem;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Método retorna o caminho após salvar a imagem no dispositivo onde será salvo o arquivo
     *
     * @return String
     */
    public static String salvaImagemDispositivo(Bitmap bitmap) {
        String caminhoImagem = null;
        try {
            if (bitmap != null) {
                String caminhoArquivo = getCaminhoImagem();
                Log.d("salvaImagemDispositivo", "Caminho foto: " + caminhoArquivo);
                FileOutputStream fos = new FileOutputStream(caminhoArquivo);

                //Salva a imagem em arquivo
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
                fos.close();

                caminhoImagem = caminhoArquivo;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return caminhoImagem;
    }

}
