/*
 * Carries one request or event: an action plus an optional sender name, text, private recipient
 * name and set of online names, of which each reader uses the fields that fit the action.
 */
package QuateRa;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Sent whole through Java serialization. The client's input filter accepts it because it lives in
 * QuateRa and its fields use java.lang and java.util types.
 */
public class Mensageiro implements Serializable{
    
    private String nome;
    private String texto;
    private String nomeReservado;
    /**
     * Starts as an empty HashSet. getSetOnline returns this live set, so callers that change it
     * change the message itself.
     */
    private Set<String> setOnline = new HashSet<>();
    private Acao acao;
    
    public String getNome(){
        return nome;
    }
    
    public void setNome(String name){
        this.nome = name;
    }
    
    public String getTexto(){
        return texto;
    }
    
    public void setText(String text){
        this.texto = text;
    }
    
    public String getNomeReservado(){
        return nomeReservado;
    }
    
    public void setNomeReservado(String nameReserved){
        this.nomeReservado = nameReserved;
    }
    
    public Set<String> getSetOnline(){
        return setOnline;
    }
    
    public void setSetOnline(Set<String> setOnlines){
        this.setOnline = setOnlines;
    }
    
    public Acao getAcao(){
        return acao;
    }
    
    public void setAcao(Acao action){
        this.acao = action;
    }
    
    /**
     * The reader in ListaOnline acts on four of these actions; the other three are read and
     * ignored there.
     */
    public enum Acao{
        CONECTAR,
        DESCONECTAR,
        ENVIAR_RESERVADO,
        ENVIAR_TODOS,
        USUARIOS_ONLINE,
        CONECTAR_JANELA_LISTA, 
        DESCONECTAR_JANELA_LISTA
    }
}
