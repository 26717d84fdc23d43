/*
 * Registers the servlet name and the Produto class with CreateAjax, then prints the page script
 * generated for that class. It also prints the JSON that CreateJson builds from two sample
 * products.
 */
import java.util.Arrays;

import nortaren.CreateAjax;
import nortaren.CreateJson;
import nortaren.Crud;

/**
 * A caller's part: annotates an entity, prepares its script for the page and writes the JSON that
 * the servlet answers with.
 */
public class Exemplo {

    public static class Produto {

        @Crud(label = "Nome")
        private String nome;

        @Crud
        private Integer quantidade;

        private String observacao;

        public Produto(String nome, Integer quantidade, String observacao) {
            this.nome = nome;
            this.quantidade = quantidade;
            this.observacao = observacao;
        }

        public String getNome() {
            return nome;
        }

        public Integer getQuantidade() {
            return quantidade;
        }

        public String getObservacao() {
            return observacao;
        }
    }

    public static void main(String[] args) {
        CreateAjax.initServletName("crud");
        CreateAjax.initClass(Produto.class);

        System.out.println(CreateAjax.getItemAjaxJavascript("Produto"));

        // 23 becomes the JSON's total member as passed, independent of the two listed items.
        System.out.println(new CreateJson(Produto.class).getData(
                Arrays.asList(new Produto("Caneta", 12, "azul"), new Produto("Caderno", 3, null)), 23));
    }
}
